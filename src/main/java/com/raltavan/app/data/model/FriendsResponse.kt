package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

// ── social ──────────────────────────────────────────────────────
@Serializable
data class FriendsResponse(
    val friends: List<FriendInfo> = emptyList(),
    val incoming: List<FriendInfo> = emptyList(),
    val outgoing: List<FriendInfo> = emptyList(),
)
