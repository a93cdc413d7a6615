/*
 * Keeps all onboarding state in one Compose-observed OnboardingUiState, replaced by a copy on
 * every change. Construction runs load for saved preferences and that region's providers;
 * setRegion refetches providers, toggle flips one id in the selection, and save stores selection
 * and region before calling onDone. ApiException failures become the error text.
 */
package com.raltavan.app.ui.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltavan.app.data.Repository
import com.raltavan.app.data.remote.ApiException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Onboarding: loads the region + provider list, lets the user pick
 * subscriptions, and saves them through the repository.
 */
class OnboardingViewModel(private val repo: Repository) : ViewModel() {

    var ui by mutableStateOf(OnboardingUiState())
        private set

    /** The latest region's provider fetch; a newer region cancels it so a late answer can't land. */
    private var regionJob: Job? = null

    init { load() }

    private fun load() {
        viewModelScope.launch {
            ui = ui.copy(loading = true, error = null)
            try {
                // Missing or failing preferences fall back to defaults.
                val prefs = runCatching { repo.preferences() }.getOrNull()
                // A null, missing or blank saved region becomes US, matching the default state.
                val region = prefs?.region?.takeIf { it.isNotBlank() } ?: "US"
                val providers = repo.providers(region).providers
                // Selected ids come straight from saved preferences, so they may include ids that
                // are not in this region's provider list.
                ui = ui.copy(
                    loading = false,
                    region = region,
                    providers = providers,
                    selected = prefs?.provider_ids?.toSet() ?: emptySet()
                )
            } catch (e: ApiException) {
                ui = ui.copy(loading = false, error = e.message)
            }
        }
    }

    fun setRegion(region: String) {
        if (region == ui.region) return
        ui = ui.copy(region = region, loading = true, error = null)
        // Cancel before launching so only the newest region's fetch can write providers; the
        // region itself was already set above.
        regionJob?.cancel()
        regionJob = viewModelScope.launch {
            try {
                val providers = repo.providers(region).providers
                ui = ui.copy(loading = false, providers = providers)
            } catch (e: ApiException) {
                ui = ui.copy(loading = false, error = e.message)
            }
        }
    }

    fun toggle(id: Int) {
        ui = ui.copy(
            selected = if (id in ui.selected) ui.selected - id else ui.selected + id
        )
    }

    fun save(onDone: () -> Unit) {
        viewModelScope.launch {
            ui = ui.copy(saving = true, error = null)
            try {
                // Region and selection are read when the coroutine runs; saving stays true on
                // success, so only a failure clears it.
                repo.savePreferences(ui.selected.toList(), ui.region)
                onDone()
            } catch (e: ApiException) {
                ui = ui.copy(saving = false, error = e.message)
            }
        }
    }
}
