/*
 * Serializable friend record; absent fields default to empty strings, except name and image, which
 * default to null.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FriendInfo(
    val friendshipId: String = "",
    val userId: String = "",
    val name: String? = null,
    val email: String = "",
    val image: String? = null,
)
