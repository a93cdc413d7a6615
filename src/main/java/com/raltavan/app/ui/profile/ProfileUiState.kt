package com.raltavan.app.ui.profile

import com.raltavan.app.data.model.SubscriptionInfo

/** Profile screen state; the server is only asked for the subscription. */
data class ProfileUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val subscription: SubscriptionInfo? = null,
    val message: String? = null,
)
