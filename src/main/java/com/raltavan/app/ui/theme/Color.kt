/*
 * Defines the app's palette as fixed ARGB constants, where the top byte is alpha; Theme.kt maps
 * many of them into its dark Material scheme.
 */
package com.raltavan.app.ui.theme

import androidx.compose.ui.graphics.Color

// Brand colors
val BrandPrimary = Color(0xFFAD005A)
val BrandPrimaryDim = Color(0xFF7A0040)
val BrandPink = Color(0xFFFC8DFD)
val BrandRing = Color(0xFFE13088)

// Dark surfaces
val DarkBackground = Color(0xFF231E2A)
val DarkSurface = Color(0xFF2E2835)
val DarkSurfaceVariant = Color(0xFF382F41)
val DarkPopover = Color(0xFF21151D)
val DarkMuted = Color(0xFF2A2430)
val DarkBorder = Color(0xFF3F353B)
val DarkInput = Color(0xFF423740)

// Text and accent
val DarkOnSurface = Color(0xFFFFFFFF)
/**
 * Alpha byte 0xB3 makes this white about 70% opaque, so muted text shows less contrast than
 * DarkOnSurface.
 */
val DarkOnSurfaceMuted = Color(0xB3FFFFFF)
val DarkAccent = Color(0xFF493A59)

// Splash and status colors
val SplashBg = Color(0xFF0F0F1A)
val LovedColor = Color(0xFFFF27A7)
val PassColor = Color(0xFFB70A0A)
val WatchlistColor = Color(0xFFFFC107)
val DestructiveColor = Color(0xFFF20D3B)
