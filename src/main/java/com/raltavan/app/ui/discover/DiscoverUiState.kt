/*
 * Immutable snapshot of the discover screen: loading and error, card deck, filters, region,
 * pending match popup and end-of-results flag.
 */
package com.raltavan.app.ui.discover

import com.raltavan.app.data.model.DiscoverFilters
import com.raltavan.app.data.model.Media

data class DiscoverUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val deck: List<Media> = emptyList(),
    val filters: DiscoverFilters = DiscoverFilters(),
    val region: String = "US",
    val match: MatchUi? = null,
    val endReached: Boolean = false,
)
