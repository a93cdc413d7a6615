/*
 * Serializable group member record; absent fields decode to their defaults, and name and image may
 * be null.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GroupMemberInfo(
    val userId: String = "",
    val name: String? = null,
    val email: String = "",
    val image: String? = null
)
