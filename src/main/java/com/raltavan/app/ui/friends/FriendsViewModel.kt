/*
 * Holds the friends screen's state and runs its server actions through the repository, each in
 * viewModelScope. A full load runs on creation and on retry, setting the loading flag and error.
 * Each successful change triggers a quiet refresh that leaves loading and error untouched. Results
 * reach the UI as a ui snapshot, replaced whole through copy, and as a single one-shot event slot
 * that the screen clears with consumeEvent. Upgrade-required failures set upgradeReason instead of
 * a toast, and dismissUpgrade or a successful checkout clears it.
 */
package com.raltavan.app.ui.friends

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltavan.app.data.Repository
import com.raltavan.app.data.remote.ApiException
import kotlinx.coroutines.launch

class FriendsViewModel(private val repo: Repository) : ViewModel() {

    var ui by mutableStateOf(FriendsUiState())
        private set

    /**
     * Holds at most one pending event, so a later emit before consumeEvent replaces the earlier
     * one unseen.
     */
    var event by mutableStateOf<FriendsEvent?>(null)
        private set

    /**
     * Reads the session token from the repository on each access, and nothing is stored here.
     */
    val currentUserId: String? get() = repo.session.getToken()

    init { load() }

    private fun emit(e: FriendsEvent) { event = e }

    fun load() {
        viewModelScope.launch {
            ui = ui.copy(loading = true, error = null)
            try {
                // Only a failure of the friends call reaches the catch and sets error, while
                // groups and subscription failures fall back to an empty list and false so the
                // friends list still shows.
                val friends = repo.friends()
                val groups = runCatching { repo.groups().groups }.getOrDefault(emptyList())
                val isPro = runCatching { repo.subscription().isPro }.getOrDefault(false)
                ui = ui.copy(
                    loading = false,
                    error = null,
                    friends = friends.friends,
                    incoming = friends.incoming,
                    outgoing = friends.outgoing,
                    groups = groups,
                    isPro = isPro,
                )
            } catch (e: ApiException) {
                ui = ui.copy(loading = false, error = e.message)
            }
        }
    }

    /** Quiet reload — keeps the current list visible while fresh data arrives. */
    private fun refresh() {
        viewModelScope.launch {
            try {
                val friends = repo.friends()
                // Unlike load, a failed groups call keeps the groups already shown, and isPro,
                // loading and error are left as they are.
                val groups = runCatching { repo.groups().groups }.getOrDefault(ui.groups)
                ui = ui.copy(
                    friends = friends.friends,
                    incoming = friends.incoming,
                    outgoing = friends.outgoing,
                    groups = groups,
                )
            } catch (_: ApiException) {
                // Keep existing data on a background refresh failure.
            }
        }
    }

    fun retry() = load()

    fun sendFriendRequest(email: String) {
        val clean = email.trim()
        // The sending flag blocks a second submit while one is in flight, and blank or
        // whitespace-only input does nothing.
        if (clean.isEmpty() || ui.sending) return
        viewModelScope.launch {
            ui = ui.copy(sending = true)
            try {
                repo.sendFriendRequest(clean)
                emit(FriendsEvent.Toast("Request sent"))
                refresh()
            } catch (e: ApiException) {
                // Upgrade-required errors open the upgrade prompt through upgradeReason instead of
                // showing a toast.
                if (e.isUpgradeRequired) {
                    ui = ui.copy(upgradeReason = "Add unlimited friends with Pro.")
                } else {
                    emit(FriendsEvent.Toast(e.message))
                }
            } finally {
                // Runs on success and failure alike, so the send control is re-enabled either way.
                ui = ui.copy(sending = false)
            }
        }
    }

    fun respondRequest(friendshipId: String, action: String) {
        viewModelScope.launch {
            try {
                repo.respondFriendRequest(friendshipId, action)
                refresh()
            } catch (e: ApiException) {
                emit(FriendsEvent.Toast(e.message))
            }
        }
    }

    fun removeFriend(friendshipId: String) {
        viewModelScope.launch {
            try {
                repo.removeFriend(friendshipId)
                refresh()
            } catch (e: ApiException) {
                emit(FriendsEvent.Toast(e.message))
            }
        }
    }

    fun createGroup(name: String, memberIds: List<String>, onSuccess: () -> Unit) {
        val clean = name.trim()
        if (clean.isEmpty()) return
        viewModelScope.launch {
            try {
                repo.createGroup(clean, memberIds)
                // The callback runs only after the server accepts the group, and before the toast
                // and the refresh.
                onSuccess()
                emit(FriendsEvent.Toast("Group created"))
                refresh()
            } catch (e: ApiException) {
                if (e.isUpgradeRequired) {
                    ui = ui.copy(upgradeReason = "Group matching is a Pro feature.")
                } else {
                    emit(FriendsEvent.Toast(e.message))
                }
            }
        }
    }

    fun renameGroup(groupId: String, name: String, onSuccess: () -> Unit) {
        val clean = name.trim()
        if (clean.isEmpty()) return
        viewModelScope.launch {
            try {
                repo.updateGroup(groupId, clean)
                onSuccess()
                refresh()
            } catch (e: ApiException) {
                emit(FriendsEvent.Toast(e.message))
            }
        }
    }

    fun deleteGroup(groupId: String) {
        viewModelScope.launch {
            try {
                repo.deleteGroup(groupId)
                refresh()
            } catch (e: ApiException) {
                emit(FriendsEvent.Toast(e.message))
            }
        }
    }

    fun dismissUpgrade() {
        ui = ui.copy(upgradeReason = null)
    }

    fun startCheckout() {
        // Ignored while a checkout request is pending.
        if (ui.checkoutLoading) return
        viewModelScope.launch {
            ui = ui.copy(checkoutLoading = true)
            try {
                val url = repo.checkout().url
                ui = ui.copy(checkoutLoading = false, upgradeReason = null)
                // A blank URL emits nothing, but the upgrade prompt has still been cleared above.
                if (url.isNotBlank()) emit(FriendsEvent.OpenUrl(url))
            } catch (e: ApiException) {
                ui = ui.copy(checkoutLoading = false)
                emit(FriendsEvent.Toast(e.message))
            }
        }
    }

    /**
     * The screen calls this after handling an event so it is not handled again.
     */
    fun consumeEvent() { event = null }
}
