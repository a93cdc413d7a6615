/*
 * Serializable user record whose property defaults let decoding succeed when keys are missing.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthUser(
    val id: String = "",
    val email: String = "",
    val name: String? = null,
    val emailVerified: Boolean = false,
    val image: String? = null
)
