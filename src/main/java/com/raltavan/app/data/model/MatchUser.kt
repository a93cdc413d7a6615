package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

/**
 * One friend in a match; a friend without a name is shown by email.
 */
@Serializable
data class MatchUser(
    val id: String = "",
    val name: String? = null,
    val email: String = "",
    val image: String? = null,
)
