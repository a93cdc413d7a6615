package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

/** A user's saved preferences: provider ids, region and discover filters. */
@Serializable
data class UserPreferences(
    val provider_ids: List<Int> = emptyList(),
    val region: String = "US",
    val filters: DiscoverFilters? = null
)
