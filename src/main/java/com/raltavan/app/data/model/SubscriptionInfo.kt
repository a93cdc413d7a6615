/*
 * Holds serialized subscription state, defaulting to a free plan with no provider, and derives
 * flags from exact string matches.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionInfo(
    val plan: String = "free",
    val provider: String? = null,
    val currentPeriodEnd: String? = null,
    val cancelAtPeriodEnd: Boolean = false,
) {
    /**
     * Case-sensitive comparison, so "Pro" or the default "free" both yield false.
     */
    val isPro: Boolean get() = plan == "pro"
    val isStripe: Boolean get() = provider == "stripe"
    val isPlay: Boolean get() = provider == "play"
}
