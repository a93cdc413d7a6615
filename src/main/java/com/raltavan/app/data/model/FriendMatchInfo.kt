package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

// ── Friend Matches ────────────────────────────────────────────────────────────

/**
 * The friends matched on a single movie or show.
 */
@Serializable
data class FriendMatchInfo(
    val movieId: Int = 0,
    val mediaType: String? = null,
    val friends: List<MatchUser> = emptyList()
)
