/*
 * Loads the subscription into Compose-observable state at creation and on retry or refresh,
 * turning an ApiException into an error message. Saving a name sets the session name and posts a
 * one-shot message that the screen clears with consumedMessage.
 */
package com.raltavan.app.ui.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltavan.app.data.Repository
import com.raltavan.app.data.remote.ApiException
import kotlinx.coroutines.launch

/** Profile: subscription status. The name is a locally-editable display label. */
class ProfileViewModel(private val repo: Repository) : ViewModel() {
    var ui by mutableStateOf(ProfileUiState())
        private set

    init { load() }

    private fun load() {
        viewModelScope.launch {
            // Clears the old error before each fetch; the previous subscription stays shown until
            // the new one arrives.
            ui = ui.copy(loading = true, error = null)
            try {
                ui = ui.copy(loading = false, subscription = repo.subscription())
            } catch (e: ApiException) {
                ui = ui.copy(loading = false, error = e.message)
            }
        }
    }

    fun retry() { load() }
    fun refresh() { load() }
    fun consumedMessage() { ui = ui.copy(message = null) }

    fun saveName(name: String) {
        repo.session.setName(name.trim())
        ui = ui.copy(message = "Saved on this device")
    }

    fun signOut() {
        // runCatching swallows sign-out failures, so none reach ui.
        viewModelScope.launch { runCatching { repo.signOut() } }
    }
}
