package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

/**
 * A group match: which members of a group liked a movie or show.
 */
@Serializable
data class GroupMatchInfo(
    val movieId: Int = 0,
    val mediaType: String? = null,
    val groupId: String = "",
    val groupName: String = "",
    val members: List<GroupMemberInfo> = emptyList()
)
