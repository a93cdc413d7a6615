package com.raltavan.app.data

/** Lightweight, immutable snapshot of the locally persisted session. */
data class SessionState(
    val userId: String? = null,
    val email: String? = null,
    val name: String? = null,
    val image: String? = null,
    /** Whether the user has completed onboarding. */
    val onboarded: Boolean = false,
) {
    val isLoggedIn: Boolean get() = !userId.isNullOrEmpty()
}
