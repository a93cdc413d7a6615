/*
 * Sign-in reply; defaults let decoding succeed when any key is absent.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SignInResponse(val redirect: Boolean = false, val token: String? = null, val user: AuthUser? = null)
