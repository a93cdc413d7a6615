/*
 * Serializable source/value rating pair; the capitalized property names are used as the serialized
 * keys, and missing ones default to empty strings.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OmdbRating(
    val Source: String = "",
    val Value: String = "",
)
