/*
 * Drives a swipeable discovery deck. It loads saved preferences, fetches pages of media from the
 * repository, drops duplicate keys and exposes the result as Compose-observable DiscoverUiState. A
 * swipe removes the top card at once, reports the action in the background and may raise a match
 * popup; three or fewer cards left prefetches the next page. New filters restart paging at page 1,
 * and undo restores only the last swiped card.
 */
package com.raltavan.app.ui.discover

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltavan.app.data.Repository
import com.raltavan.app.data.model.DiscoverFilters
import com.raltavan.app.data.model.Media
import com.raltavan.app.data.remote.ApiException
import kotlinx.coroutines.launch

/** Swipe gesture keys. */
const val ACTION_LOVED = "loved"
const val ACTION_PASS = "pass"
const val ACTION_WATCHLIST = "watchlist"

class DiscoverViewModel(private val repo: Repository) : ViewModel() {

    /**
     * Compose state, so each copy assigned here recomposes anything reading ui.
     */
    private var uiState by mutableStateOf(DiscoverUiState())
    val ui: DiscoverUiState get() = uiState

    /**
     * page is the last page fetched; totalPages comes from the latest response, and paging stops
     * once page reaches it.
     */
    private var page = 1
    private var totalPages = 1
    /**
     * Keeps loadMore to one next-page request at a time.
     */
    private var loadingMore = false
    private val seen = mutableSetOf<String>()  // dedupe across pages

    // Most recent swipe, for a single-level undo.
    private var lastSwipe: Pair<Media, String>? = null

    init { initialLoad() }

    private fun initialLoad() {
        viewModelScope.launch {
            uiState = uiState.copy(loading = true, error = null)
            try {
                // Any failure reading preferences is swallowed; a null or blank region falls back
                // to US and missing filters to defaults.
                val prefs = runCatching { repo.preferences() }.getOrNull()
                uiState = uiState.copy(
                    region = prefs?.region?.takeIf { it.isNotBlank() } ?: "US",
                    filters = prefs?.filters ?: DiscoverFilters(),
                )
                // Only ApiException is turned into a visible error here; other exception types are
                // not caught.
                loadFirstPage()
            } catch (e: ApiException) {
                uiState = uiState.copy(loading = false, error = e.message)
            }
        }
    }

    private suspend fun loadFirstPage() {
        page = 1
        seen.clear()
        val data = repo.discover(page, queryParams())
        totalPages = data.total_pages
        // seen.add returns false for a key already present, so duplicates within or across pages
        // are dropped.
        val unique = data.movies.filter { seen.add(it.key) }
        // End is reached only when this page added nothing and no later page exists, e.g. an empty
        // result with total_pages 1.
        uiState = uiState.copy(
            deck = unique,
            loading = false,
            error = null,
            endReached = unique.isEmpty() && page >= totalPages
        )
    }

    /**
     * Null entries stay in the map; a min_rating or min_votes of zero or below becomes null, and
     * include_unknown_origin is set only when explicitly true.
     */
    private fun queryParams(): Map<String, String?> {
        val f = uiState.filters
        return mapOf(
            "region" to uiState.region,
            "media_type" to f.media_type,
            "genre" to f.genre,
            "decade" to f.decade,
            "min_rating" to f.min_rating?.takeIf { it > 0.0 }?.toString(),
            "min_votes" to f.min_votes?.takeIf { it > 0 }?.toString(),
            "sort_by" to f.sort_by,
            "origin_country" to f.origin_country,
            "include_unknown_origin" to (if (f.include_unknown_origin == true) "true" else null),
            // Only sent when switched off.
            "only_mine" to (if (f.only_mine == false) "false" else null),
            "rated" to f.rated,
        )
    }

    /**
     * Reruns the whole startup path, including reading preferences again.
     */
    fun retry() = initialLoad()

    fun applyFilters(filters: DiscoverFilters) {
        // The old deck is cleared and loading set before any request, so stale cards vanish right
        // away.
        uiState = uiState.copy(filters = filters, loading = true, error = null, deck = emptyList(), endReached = false)
        viewModelScope.launch {
            // A failed save is ignored; the deck still reloads with the new filters.
            runCatching { repo.saveFilters(filters) }
            try { loadFirstPage() } catch (e: ApiException) {
                uiState = uiState.copy(loading = false, error = e.message)
            }
        }
    }

    private fun loadMore() {
        // Skips when a fetch is running or the last known page is already loaded.
        if (loadingMore || page >= totalPages) return
        loadingMore = true
        viewModelScope.launch {
            try {
                page += 1
                val data = repo.discover(page, queryParams())
                totalPages = data.total_pages
                val more = data.movies.filter { seen.add(it.key) }
                // New cards are appended behind the cards still in the deck.
                uiState = uiState.copy(deck = uiState.deck + more)
            } catch (e: ApiException) {
                // Errors while prefetching the next page are ignored.
            } finally { loadingMore = false }
        }
    }

    /** Handle one swipe. */
    fun onSwipe(action: String) {
        // Does nothing on an empty deck.
        val current = uiState.deck.firstOrNull() ?: return
        lastSwipe = current to action
        val remaining = uiState.deck.drop(1)
        // Swiping the last card of the final page leaves an empty deck with endReached true.
        uiState = uiState.copy(deck = remaining, endReached = remaining.isEmpty() && page >= totalPages)
        // With four cards, one swipe leaves three and triggers loadMore.
        if (remaining.size <= 3) loadMore()

        viewModelScope.launch {
            try {
                val res = repo.swipe(current.id, action, current.media_type)
                // Only watchlist swipes can raise a popup; a friend match wins over group matches,
                // and only the first group is shown.
                if (action == ACTION_WATCHLIST) {
                    val match = res.match
                    val groupMatches = res.groupMatches
                    when {
                        match != null && match.friends.isNotEmpty() -> {
                            // Friends without a name are listed by email.
                            val names = match.friends.joinToString(", ") { it.name ?: it.email }
                            uiState = uiState.copy(match = MatchUi(
                                current, names,
                                "You both want to watch ${current.title}!"
                            ))
                        }
                        !groupMatches.isNullOrEmpty() -> {
                            val first = groupMatches.first()
                            uiState = uiState.copy(match = MatchUi(
                                current, first.groupName,
                                "Everyone in ${first.groupName} wants to watch ${current.title}!"
                            ))
                        }
                        else -> {}
                    }
                }
            } catch (e: ApiException) { /* swipe errors are ignored */ }
        }
    }

    fun dismissMatch() { uiState = uiState.copy(match = null) }

    /** Only one level: undo the most recent swipe. */
    fun undo() {
        // lastSwipe is cleared, so a second undo returns without effect.
        val (media, _) = lastSwipe ?: return
        lastSwipe = null
        seen.remove(media.key)
        // The card returns to the front, and endReached resets because the deck is no longer
        // empty.
        uiState = uiState.copy(deck = listOf(media) + uiState.deck, endReached = false)
        // A failed server-side undo is ignored; the local deck keeps the restored card.
        viewModelScope.launch { runCatching { repo.undoSwipe(media.id, media.media_type) } }
    }

    fun canUndo(): Boolean = lastSwipe != null
}
