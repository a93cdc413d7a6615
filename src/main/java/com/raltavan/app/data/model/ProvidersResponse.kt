/*
 * Serializable wrapper for a provider list; an absent "providers" key decodes as empty.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProvidersResponse(
    val providers: List<ProviderInfo> = emptyList(),
)
