package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

/**
 * Response payload listing the movies matched with a friend.
 */
@Serializable
data class FriendMatchesResponse(
    val movies: List<Media> = emptyList(),
    val friend: FriendInfo = FriendInfo(),
    val limited: Boolean = false,
    val total: Int = 0
)
