package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

// --- Swipe ---

@Serializable
data class SwipeResponse(
    val ok: Boolean = false,
    val match: FriendMatchInfo? = null,
    val groupMatches: List<GroupMatchInfo>? = null,
)
