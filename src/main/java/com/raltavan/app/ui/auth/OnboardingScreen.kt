/*
 * Shows the first-run screen and routes user input to an OnboardingViewModel created from the app
 * container's repository. The screen renders from the model's `ui` state on each recomposition.
 * Region picks go to `setRegion`, tile taps go to `toggle` with a provider id, and the main button
 * calls `save` with `onDone`. ProviderGrid and RegionDropdown keep no copy of the selection; they
 * show what they are given and report taps through callbacks. The only local state is
 * RegionDropdown's open flag.
 */
package com.raltavan.app.ui.auth

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.raltavan.app.data.model.ProviderInfo
import com.raltavan.app.ui.appContainer
import com.raltavan.app.ui.common.ErrorBox
import com.raltavan.app.ui.common.ProviderLogo
import com.raltavan.app.ui.theme.BrandPink

/**
 * First-run "where do you watch" screen: a region dropdown plus a grid of the streaming providers
 * in that region. "Get started" saves the selection; skip finishes without saving.
 */
@Composable
fun OnboardingScreen(onDone: () -> Unit) {
    val container = appContainer()
    // The factory is remembered per container so recomposition does not build a new object, and
    // `viewModel` uses it only when no model exists yet for the current owner.
    val vm: OnboardingViewModel = viewModel(
        factory = remember(container) {
            object : ViewModelProvider.Factory {
                /**
                 * The factory ignores `modelClass` and always builds an OnboardingViewModel, so
                 * the cast holds only because that is the one class requested here.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    OnboardingViewModel(container.repository) as T
            }
        },
    )
    val ui = vm.ui

    Column(
        Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = 20.dp),
    ) {
        Text(
            "Where do you watch?",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 16.dp),
        )
        Text(
            "Pick your streaming services so we only recommend what you can actually watch. " +
                "You can change this anytime.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 6.dp, bottom = 16.dp),
        )

        // Region picker.
        RegionDropdown(region = ui.region, onSelect = remember(vm) { vm::setRegion })

        // `weight(1f)` gives this box all the height left after the header, dropdown and buttons,
        // which keeps the buttons pinned to the bottom.
        Box(Modifier.weight(1f).fillMaxWidth().padding(top = 16.dp)) {
            when {
                // Branch order matters: an error replaces the content only when no providers are
                // loaded, and it wins over loading. With an error and an empty list the ErrorBox
                // shows even if loading is true; with an error and 10 providers the grid still
                // shows.
                ui.error != null && ui.providers.isEmpty() -> ErrorBox(ui.error)
                ui.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = BrandPink)
                }
                else -> ProviderGrid(ui.providers, ui.selected, onToggle = vm::toggle)
            }
        }

        // The click lambda is remembered on `vm` and `onDone`. The button is disabled while
        // `saving` is true, so a second tap cannot start another save during one in progress.
        Button(
            onClick = remember(vm, onDone) { { vm.save(onDone) } },
            enabled = !ui.saving,
            modifier = Modifier.fillMaxWidth().height(52.dp).padding(top = 8.dp),
        ) {
            if (ui.saving) {
                CircularProgressIndicator(
                    Modifier.size(22.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp,
                )
            } else {
                // A count is appended only for a non-empty selection: 3 selected ids give "Get
                // started (3)", and none gives "Get started".
                Text(
                    "Get started" + if (ui.selected.isNotEmpty()) " (${ui.selected.size})" else "",
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        // Skip: finish without saving the selection.
        TextButton(onClick = onDone, modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
            Text("Skip for now")
        }
    }
}

/** The provider tiles of a region; a tap toggles one, and a selected tile has a pink border. */
@Composable
internal fun ProviderGrid(providers: List<ProviderInfo>, selectedIds: Set<Int>, onToggle: (Int) -> Unit) {
    // Adaptive columns fit as many cells of at least 84dp as the width allows, counting the 12dp
    // gaps. A 320dp-wide grid gives (320 + 12) / (84 + 12) ≈ 3.46, which rounds down to 3 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(84.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keying by provider id keeps each tile's identity when the list changes. The lazy grid
        // rejects a repeated key, so ids must be unique within the list.
        items(providers, key = { it.id }) { p ->
            val selected = p.id in selectedIds
            // toggleable exposes the on/off state to accessibility and tests.
            Column(
                Modifier.toggleable(value = selected, onValueChange = { onToggle(p.id) }),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The border is always drawn and only turns transparent when the tile is
                // unselected, so selecting a tile does not change its size. The 64dp box minus 4dp
                // padding on each side leaves exactly the 56dp logo.
                Box(
                    Modifier
                        .size(64.dp)
                        .border(
                            width = 2.dp,
                            color = if (selected) BrandPink else Color.Transparent,
                            shape = RoundedCornerShape(14.dp),
                        )
                        .padding(4.dp),
                ) {
                    ProviderLogo(logoPath = p.logo_url, size = 56.dp)
                }
                // The 80dp label width fits inside the 84dp minimum cell. Long names wrap to at
                // most two lines.
                Text(
                    p.name,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 2,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.width(80.dp).padding(top = 2.dp),
                )
            }
        }
    }
}


/** A plain region dropdown showing the region's name, or its code when the name is unknown. */
@Composable
internal fun RegionDropdown(region: String, onSelect: (String) -> Unit) {
    // `open` lives only in this composable, and `remember` keeps it across recompositions.
    var open by remember { mutableStateOf(false) }
    // Looks up the display name by matching the first element of each pair against `region`. If no
    // pair matches, the raw region code is shown instead.
    val current = ONBOARDING_REGIONS.firstOrNull { it.first == region }?.second ?: region
    Box {
        OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
            Text(
                "Region: $current",
                modifier = Modifier.weight(1f),
            )
            Icon(Icons.Default.ArrowDropDown, contentDescription = null)
        }
        // A tap outside the menu triggers `onDismissRequest`, which closes it without changing the
        // region.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Each item closes the menu and then reports its code. The new label appears only when
            // the caller passes the updated `region` back in.
            ONBOARDING_REGIONS.forEach { (code, name) ->
                DropdownMenuItem(
                    text = { Text(name) },
                    onClick = {
                        open = false
                        onSelect(code)
                    },
                )
            }
        }
    }
}
