/*
 * Serializable page of Media results plus page counters; absent fields fall back to defaults.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DiscoverResponse(
    val movies: List<Media> = emptyList(),
    val page: Int = 1,
    val total_pages: Int = 1,
)
