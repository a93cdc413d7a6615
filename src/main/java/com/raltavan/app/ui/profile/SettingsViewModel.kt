package com.raltavan.app.ui.profile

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
 * Settings screen: the region and the providers the user has selected.
 *
 * The provider list is specific to the selected region, so changing the
 * region kicks a refetch of it. Selections are only persisted on "save" — a
 * failed save must leave the previously saved state intact, not half-applied.
 */
class SettingsViewModel(private val repo: Repository) : ViewModel() {

    var ui by mutableStateOf(SettingsUiState())
        private set

    /** The latest region's provider fetch; a newer region cancels it so a late answer can't land. */
    private var regionJob: Job? = null

    init {
        load()
    }

    private fun load() = viewModelScope.launch {
        ui = ui.copy(loading = true, error = null)
        try {
            val prefs = repo.preferences()
            // A blank stored region falls back to "US" so there is always a region to fetch
            // providers for.
            val region = prefs.region.takeIf { it.isNotBlank() } ?: "US"
            val providerIds = prefs.provider_ids.toSet()
            val providers = repo.providers(region).providers
            ui = ui.copy(
                loading = false,
                region = region,
                providers = providers,
                selected = providerIds,
                savedRegion = region,
                savedSelected = providerIds,
            )
        } catch (e: ApiException) {
            ui = ui.copy(loading = false, error = e.message)
        }
    }

    fun setRegion(region: String) {
        // Reselecting the current region skips the refetch.
        if (region == ui.region) return
        ui = ui.copy(region = region, loading = true, error = null)
        regionJob?.cancel()
        regionJob = viewModelScope.launch {
            try {
                ui = ui.copy(loading = false, providers = repo.providers(region).providers)
            } catch (e: ApiException) {
                ui = ui.copy(loading = false, error = e.message)
            }
        }
    }

    fun toggle(id: Int) {
        ui = ui.copy(selected = if (id in ui.selected) ui.selected - id else ui.selected + id)
    }

    fun retry() {
        load()
    }

    fun save(onSaved: () -> Unit) {
        if (ui.saving) return
        viewModelScope.launch {
            // viewModelScope runs on Main.immediate, so this flag is set before save returns and a
            // second tap hits the guard above.
            ui = ui.copy(saving = true, error = null)
            try {
                repo.savePreferences(ui.selected.toList(), ui.region)
                // The saved snapshot is updated only after savePreferences returns, so a failed
                // save leaves savedRegion and savedSelected at their previous values.
                ui = ui.copy(
                    saving = false,
                    savedSelected = ui.selected,
                    savedRegion = ui.region,
                )
                // onSaved runs only on success; on failure the screen stays open and shows the
                // error.
                onSaved()
            } catch (e: ApiException) {
                ui = ui.copy(saving = false, error = e.message)
            }
        }
    }
}
