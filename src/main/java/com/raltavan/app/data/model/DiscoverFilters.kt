/*
 * Holds a set of discovery filter criteria as one serializable value, and each field is nullable
 * and defaults to null.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DiscoverFilters(
    val genre: String? = null,
    val decade: String? = null,
    val min_rating: Double? = null,
    val sort_by: String? = null,
    val only_mine: Boolean? = null,
    val origin_country: String? = null,
    val min_votes: Int? = null,
    val include_unknown_origin: Boolean? = null,
    val rated: String? = null,
    val media_type: String? = null,
)
