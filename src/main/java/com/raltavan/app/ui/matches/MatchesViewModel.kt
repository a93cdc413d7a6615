/*
 * Holds the matches screen state for one friend or one group: it loads the match list from the
 * repository, ranks the movies for a cycling pick, and runs an upgrade checkout. loadFriend or
 * loadGroup first records the mode and target, then load fetches the list, and retry repeats the
 * last target. Each change replaces the whole ui snapshot through copy, so Compose readers always
 * see a new value.
 */
package com.raltavan.app.ui.matches

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltavan.app.data.Repository
import com.raltavan.app.data.model.Media
import com.raltavan.app.data.remote.ApiException
import com.raltavan.app.ui.common.bestRating
import kotlinx.coroutines.launch

/** Shared matches screen, fed by either a friend or a group. */
class MatchesViewModel(private val repo: Repository) : ViewModel() {
    var ui by mutableStateOf(MatchesUiState())
        private set

    /**
     * Mode and targetId persist between calls so that retry reloads whatever friend or group was
     * last selected.
     */
    private var mode = MatchesMode.FRIEND
    private var targetId = ""
    private var pickIndex = 0

    fun loadFriend(friendId: String) {
        mode = MatchesMode.FRIEND; targetId = friendId; load()
    }

    fun loadGroup(groupId: String) {
        mode = MatchesMode.GROUP; targetId = groupId; load()
    }

    fun retry() = load()

    private fun load() {
        viewModelScope.launch {
            // Clears any earlier error but keeps the previous movies visible until the new
            // response arrives.
            ui = ui.copy(loading = true, error = null)
            try {
                ui = when (mode) {
                    MatchesMode.FRIEND -> {
                        val res = repo.friendMatches(targetId)
                        ui.copy(
                            loading = false, error = null,
                            movies = res.movies, limited = res.limited, total = res.total
                        )
                    }
                    MatchesMode.GROUP -> {
                        val res = repo.groupMatches(targetId)
                        ui.copy(
                            loading = false, error = null,
                            movies = res.movies, limited = res.limited, total = res.total
                        )
                    }
                }
            } catch (e: ApiException) {
                // On failure, movies, limited and total keep their earlier values, and only
                // loading and error change.
                ui = ui.copy(loading = false, error = e.message)
            }
        }
    }

    /**
     * The ranking is recomputed from the current movies on each access, and sortedByDescending is
     * stable, so movies with equal ratings keep their server order.
     */
    private val sortedByRating get() = ui.movies.sortedByDescending { it.bestRating() }

    fun openDetail(media: Media) { ui = ui.copy(detail = media) }
    fun dismissDetail() { ui = ui.copy(detail = null) }

    fun pickForUs() {
        val ranked = sortedByRating
        if (ranked.isEmpty()) return
        pickIndex = 0
        ui = ui.copy(pick = ranked[pickIndex])
    }

    fun pickAgain() {
        val ranked = sortedByRating
        if (ranked.isEmpty()) return
        // The index wraps around: with 3 ranked movies and pickIndex 2, (2+1)%3 gives 0, which
        // returns to the top-rated movie.
        pickIndex = (pickIndex + 1) % ranked.size
        ui = ui.copy(pick = ranked[pickIndex])
    }

    fun dismissPick() { ui = ui.copy(pick = null) }

    fun openUpgrade() { ui = ui.copy(showUpgrade = true) }
    fun dismissUpgrade() { ui = ui.copy(showUpgrade = false, upgradeLoading = false) }

    /** Starts checkout and hands the returned URL to [onUrl] unless it is blank. */
    fun upgrade(onUrl: (String) -> Unit) {
        // Ignores repeated taps while a checkout is in flight, so each tap cannot start another
        // request.
        if (ui.upgradeLoading) return
        ui = ui.copy(upgradeLoading = true)
        viewModelScope.launch {
            try {
                val res = repo.checkout()
                ui = ui.copy(showUpgrade = false, upgradeLoading = false)
                if (res.url.isNotBlank()) onUrl(res.url)
            } catch (e: ApiException) {
                // A failed checkout leaves showUpgrade as it was and reports through the same
                // error field that loading uses.
                ui = ui.copy(upgradeLoading = false, error = e.message)
            }
        }
    }
}
