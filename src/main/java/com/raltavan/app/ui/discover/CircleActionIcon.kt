/*
 * Renders one vector icon for a circular action, sized from a given diameter and tinted by enabled
 * state.
 */
package com.raltavan.app.ui.discover

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

private class CircleActionIcon(
    private val icon: ImageVector,
    private val tint: Color,
    private val label: String,
    private val diameter: Dp,
    private val enabled: Boolean,
) {
    /**
     * The glyph is 45% of the diameter, so a 56.dp circle gives about a 25.2.dp icon, and label
     * becomes its content description.
     */
    @Composable
    fun Content() {
        // Disabled actions show the tint faded to 30% alpha.
        Icon(icon, label, modifier = Modifier.size(diameter * 0.45f), tint = if (enabled) tint else tint.copy(alpha = 0.3f))
    }
}
