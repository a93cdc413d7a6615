package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

/**
 * 群组匹配信息 —— 描述某部电影被哪些群组成员喜欢。
 */
@Serializable
data class GroupMatchInfo(
    val movieId: Int = 0,
    val mediaType: String? = null,
    val groupId: String = "",
    val groupName: String = "",
    val members: List<GroupMemberInfo> = emptyList()
)
