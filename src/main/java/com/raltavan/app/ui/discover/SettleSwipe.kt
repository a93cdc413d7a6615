package com.raltavan.app.ui.discover

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Commit the swipe (fly off) or fly back to center; action key resolved from the release position. */
private suspend fun settleSwipe(
    x: Float,
    y: Float,
    offsetX: Animatable<Float, AnimationVector1D>,
    offsetY: Animatable<Float, AnimationVector1D>,
    w: Float,
    h: Float,
    onAction: (String) -> Unit,
) {
    // Horizontal checks run first, so a drag past both thresholds is loved or pass. Downward drags
    // never commit.
    when {
        x > w * 0.3f -> {
            // With w = 400, release beyond 120 commits; onAction runs after the fly-off ends.
            offsetX.animateTo(w * 1.8f); onAction(ACTION_LOVED)
        }
        x < -w * 0.3f -> {
            offsetX.animateTo(-w * 1.8f); onAction(ACTION_PASS)
        }
        y < -h * 0.28f -> {
            offsetY.animateTo(-h * 1.8f); onAction(ACTION_WATCHLIST)
        }
        else -> { offsetX.animateTo(0f); offsetY.animateTo(0f) }
    }
}
