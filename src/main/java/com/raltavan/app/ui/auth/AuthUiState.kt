/*
 * Immutable snapshot of the auth form, replaced with a copy on each change.
 */
package com.raltavan.app.ui.auth

data class AuthUiState(
    val mode: AuthMode = AuthMode.SignIn,
    val email: String = "",
    val password: String = "",
    val name: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val info: String? = null,
)
