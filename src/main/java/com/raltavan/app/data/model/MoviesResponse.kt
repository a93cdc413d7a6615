/*
 * Serializable holder for a Media list; an absent movies field decodes as an empty list.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MoviesResponse(
    val movies: List<Media> = emptyList()
)
