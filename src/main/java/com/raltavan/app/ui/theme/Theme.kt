/*
 * Builds the app's only color scheme, a fixed Material 3 dark scheme made from the brand and
 * surface colors, and provides a composable wrapper that applies it. Nothing checks for a light
 * scheme or the system theme, so the UI looks the same whatever the device setting.
 */
package com.raltavan.app.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * Any role not set here keeps darkColorScheme's default. Secondary and secondaryContainer share
 * one surface color, so secondary elements blend with surfaces instead of carrying an accent.
 */
private val RaltaVanDarkColors = darkColorScheme(
    primary = BrandPrimary,
    onPrimary = DarkOnSurface,
    primaryContainer = BrandPrimaryDim,
    onPrimaryContainer = DarkOnSurface,
    secondary = DarkSurfaceVariant,
    secondaryContainer = DarkSurfaceVariant,
    onSecondary = DarkOnSurface,
    onSecondaryContainer = DarkOnSurface,
    tertiary = BrandPink,
    onTertiary = DarkBackground,
    background = DarkBackground,
    onBackground = DarkOnSurface,
    surface = DarkSurface,
    onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkOnSurfaceMuted,
    outline = DarkBorder,
    outlineVariant = DarkBorder,
    error = DestructiveColor,
    onError = DarkOnSurface,
    surfaceContainer = DarkMuted,
    surfaceContainerHigh = DarkSurfaceVariant
)

@Composable
fun RaltaVanTheme(
    content: @Composable () -> Unit
) {
    // Typography() supplies Material's default type scale. The inner provider sets
    // LocalContentColor to onBackground, so text and icons drawn outside a Surface still default
    // to white instead of the library's default content color.
    MaterialTheme(
        colorScheme = RaltaVanDarkColors,
        typography = Typography(),
        content = {
            CompositionLocalProvider(
                LocalContentColor provides RaltaVanDarkColors.onBackground,
                content = content
            )
        }
    )
}
