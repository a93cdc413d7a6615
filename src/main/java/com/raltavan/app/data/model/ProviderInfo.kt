/*
 * Serializable provider record whose absent JSON keys decode to zero or empty strings.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProviderInfo(
    val id: Int = 0,
    val name: String = "",
    val logo_url: String = "",
)
