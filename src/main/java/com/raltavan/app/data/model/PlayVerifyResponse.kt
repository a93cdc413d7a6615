/*
 * Decodes a verification result where absent keys default to not ok, plan "free", no period end
 * and no cancellation.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PlayVerifyResponse(
    val ok: Boolean = false,
    val plan: String = "free",
    val currentPeriodEnd: String? = null,
    val cancelAtPeriodEnd: Boolean = false,
)
