/*
 * Serializable session payload whose user stays null when the "user" key is absent.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SessionResponse(
    val user: AuthUser? = null,
)
