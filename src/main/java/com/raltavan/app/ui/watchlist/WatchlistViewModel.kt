package com.raltavan.app.ui.watchlist

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltavan.app.data.Repository
import com.raltavan.app.data.model.Media
import com.raltavan.app.data.remote.ApiException
import com.raltavan.app.ui.discover.ACTION_LOVED
import com.raltavan.app.ui.discover.ACTION_PASS
import com.raltavan.app.ui.discover.ACTION_WATCHLIST
import kotlinx.coroutines.launch

class WatchlistViewModel(private val repo: Repository) : ViewModel() {

    var ui by mutableStateOf(WatchlistUiState())
        private set

    /** Skip count sent with "pick for me"; advances after each successful pick. */
    private var pickSkip = 0

    init {
        load()
    }

    fun retry() = load()

    private fun load() {
        viewModelScope.launch {
            ui = ui.copy(loading = true, error = null)
            try {
                val res = repo.liked()
                val all = res.movies
                // Items whose swipeAction matches none of the three actions appear in no tab.
                ui = ui.copy(
                    loading = false, error = null,
                    watchlist = all.filter { it.swipeAction == ACTION_WATCHLIST },
                    loved = all.filter { it.swipeAction == ACTION_LOVED },
                    pass = all.filter { it.swipeAction == ACTION_PASS },
                )
            } catch (e: ApiException) {
                // Lists keep their previous contents on failure; only the loading flag and error
                // change.
                ui = ui.copy(loading = false, error = e.message)
            }
        }
    }

    fun selectTab(tab: WatchlistTab) { ui = ui.copy(tab = tab) }
    fun setQuery(query: String) { ui = ui.copy(query = query) }

    /** Items for the active tab with the live search query applied. */
    fun visibleItems(): List<Media> {
        val group = when (ui.tab) {
            WatchlistTab.WATCHLIST -> ui.watchlist
            WatchlistTab.LOVED -> ui.loved
            WatchlistTab.PASS -> ui.pass
        }
        // A blank or whitespace-only query returns the whole group unfiltered.
        val q = ui.query.trim()
        return if (q.isEmpty()) group else group.filter { it.title.contains(q, ignoreCase = true) }
    }

    /** Move an item to another category (swipe it again with the new action). */
    fun recategorize(media: Media, action: String, onDone: () -> Unit) {
        viewModelScope.launch {
            try {
                repo.swipe(media.id, action, media.media_type)
            } catch (_: ApiException) {
                // Ignore; reload below to reconcile state.
            }
            // Runs even when the swipe failed; the reload then shows the server's actual state.
            onDone()
            load()
        }
    }

    /** Remove a title from the list (undo its swipe). */
    fun remove(media: Media, onDone: () -> Unit) {
        viewModelScope.launch {
            try {
                repo.undoSwipe(media.id, media.media_type)
            } catch (_: ApiException) {
                // Ignore; reload below to reconcile state.
            }
            // Runs even when the undo failed; the reload then shows the server's actual state.
            onDone()
            load()
        }
    }

    /** Ask the repository for a single pick. */
    fun pickForMe(reset: Boolean, onNoPick: (String) -> Unit) {
        // Reset happens before launching, so the coroutine below already reads 0.
        if (reset) pickSkip = 0
        viewModelScope.launch {
            ui = ui.copy(picking = true)
            try {
                val res = repo.pick(pickSkip)
                val picked = res.pick
                if (picked == null) {
                    ui = ui.copy(pick = null, picking = false)
                    onNoPick(res.reason.ifBlank { "No pick available right now." })
                } else {
                    // Advances only after a non-null pick, so a null pick or an error resends the
                    // same skip next time. After two picks the next request sends 2.
                    pickSkip += 1
                    ui = ui.copy(pick = picked, picking = false)
                }
            } catch (e: ApiException) {
                ui = ui.copy(pick = null, picking = false)
                onNoPick(e.message ?: "Couldn't get a pick.")
            }
        }
    }

    fun dismissPick() { ui = ui.copy(pick = null) }
}
