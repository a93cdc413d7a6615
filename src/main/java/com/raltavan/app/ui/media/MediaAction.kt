/*
 * Holds one action's label, display color and the callback it triggers.
 */
package com.raltavan.app.ui.media

import androidx.compose.ui.graphics.Color

data class MediaAction(val label: String, val color: Color, val onClick: () -> Unit)
