package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

// ── group ───────────────────────────────────────────────────────
@Serializable
data class GroupInfo(
    val id: String = "",
    val name: String = "",
    val ownerId: String = "",
    val members: List<GroupMemberInfo> = emptyList(),
    val createdAt: String = "",
)
