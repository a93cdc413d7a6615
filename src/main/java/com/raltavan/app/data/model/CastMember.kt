/*
 * Serializable cast entry; its snake_case property names are its serial names, and defaults cover
 * absent keys.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CastMember(
    val id: Int = 0,
    val name: String = "",
    val character: String = "",
    val profile_url: String? = null,
    val tmdb_url: String = ""
)
