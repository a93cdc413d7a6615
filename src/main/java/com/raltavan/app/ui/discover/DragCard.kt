/*
 * Moves a card by a drag delta, snapping both axes instantly so it tracks the finger without
 * animation.
 */
package com.raltavan.app.ui.discover

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.geometry.Offset

private suspend fun dragCard(
    offsetX: Animatable<Float, AnimationVector1D>,
    offsetY: Animatable<Float, AnimationVector1D>,
    drag: Offset,
) {
    offsetX.snapTo(offsetX.value + drag.x); offsetY.snapTo(offsetY.value + drag.y)
}
