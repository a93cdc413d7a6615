package com.raltavan.app.data.remote

/** API error surfaced to the UI. status=0 means a network failure. */
class ApiException(val status: Int, override val message: String, val code: String? = null) : Exception(message) {
    /**
     * A network failure has no HTTP status, so 0 stands in for one.
     */
    val isNetwork: Boolean get() = status == 0
    val isUnauthorized: Boolean get() = status == 401
    val isRateLimited: Boolean get() = status == 429
    /**
     * The code checks compare exact strings, and a null code matches none of them.
     */
    val isUpgradeRequired: Boolean get() = code == "upgrade_required"
    val isEmailNotVerified: Boolean get() = code == "EMAIL_NOT_VERIFIED"
    val isInvalidCredentials: Boolean get() = code == "INVALID_EMAIL_OR_PASSWORD"
}
