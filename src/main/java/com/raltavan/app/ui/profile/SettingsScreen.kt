/*
 * Shows the settings screen, where the user picks a region and streaming providers and saves them
 * together. All state comes from a SettingsViewModel built over the repository. The composable
 * reads vm.ui on each composition and sends every user action back to the view model through
 * setRegion, retry, toggle and save. The provider area shows a loader, a full error box or the
 * grid. An error also shown inline above Save appears only when providers are already listed, so
 * each error appears in one of two places.
 */
package com.raltavan.app.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raltavan.app.ui.appViewModel
import com.raltavan.app.ui.auth.ProviderGrid
import com.raltavan.app.ui.auth.RegionDropdown
import com.raltavan.app.ui.common.ErrorBox
import com.raltavan.app.ui.common.LoadingBox

/** Region and streaming providers, saved together; [onSaved] runs only after a successful save. */
@Composable
fun SettingsScreen(onSaved: () -> Unit) {
    // The factory lambda gets the repository from appViewModel's argument; the screen never
    // touches the repository itself.
    val vm = appViewModel { SettingsViewModel(it.repository) }
    val ui = vm.ui
    // Read once, so both error branches below test and show the same value.
    val err = ui.error

    Column(
        Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = 20.dp),
    ) {
        Text(
            "Settings",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 8.dp, bottom = 16.dp),
        )
        RegionDropdown(region = ui.region, onSelect = vm::setRegion)

        // weight(1f) gives the provider area all height left in the Column, which keeps Save at
        // the bottom however long the grid is.
        Box(Modifier.weight(1f).fillMaxWidth().padding(top = 16.dp)) {
            // Branch order matters: loading wins over an error. The full error box replaces the
            // grid only when there are no providers, so a failure while providers are listed keeps
            // the grid usable.
            when {
                ui.loading -> LoadingBox()
                // For example, a failed first load leaves providers empty, so the error fills the
                // area and Retry calls vm.retry.
                err != null && ui.providers.isEmpty() -> ErrorBox(err, onRetry = vm::retry)
                else -> ProviderGrid(ui.providers, ui.selected, onToggle = vm::toggle)
            }
        }

        // With providers on screen (a failed save or region reload) the error sits above Save.
        if (err != null && ui.providers.isNotEmpty()) {
            // This is the complement of the ErrorBox branch: it is reached only when providers are
            // listed.
            Text(
                err,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        // Save is enabled only for unsaved changes with no save in flight, so an unchanged
        // selection or a double tap is never submitted; onSaved goes to vm.save to be run by it.
        Button(
            onClick = { vm.save(onSaved) },
            enabled = ui.dirty && !ui.saving,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).height(52.dp),
        ) {
            Text("Save", fontWeight = FontWeight.Medium)
        }
    }
}
