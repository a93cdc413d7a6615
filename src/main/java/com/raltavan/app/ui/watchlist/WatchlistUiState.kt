/*
 * Immutable snapshot of the watchlist screen with one media list per tab; defaults start out
 * loading on the Watchlist tab with empty lists.
 */
package com.raltavan.app.ui.watchlist

import com.raltavan.app.data.model.Media

data class WatchlistUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val watchlist: List<Media> = emptyList(),
    val loved: List<Media> = emptyList(),
    val pass: List<Media> = emptyList(),
    val tab: WatchlistTab = WatchlistTab.WATCHLIST,
    val query: String = "",
    val pick: Media? = null,
    val picking: Boolean = false
)
