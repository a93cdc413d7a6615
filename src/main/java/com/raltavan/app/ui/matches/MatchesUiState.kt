/*
 * An immutable snapshot of the matches screen that starts in the loading state, with pick and
 * detail left null until one is chosen.
 */
package com.raltavan.app.ui.matches

import com.raltavan.app.data.model.Media

data class MatchesUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val movies: List<Media> = emptyList(),
    val limited: Boolean = false,
    val total: Int = 0,
    val pick: Media? = null,
    val detail: Media? = null,
    val showUpgrade: Boolean = false,
    val upgradeLoading: Boolean = false,
)
