package com.raltavan.app.ui.profile

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raltavan.app.ui.appViewModel
import com.raltavan.app.ui.auth.RegionDropdown
import com.raltavan.app.ui.common.ErrorBox
import com.raltavan.app.ui.common.LoadingBox
import com.raltavan.app.ui.common.ProviderLogo
import com.raltavan.app.ui.theme.BrandPink

/** Region and streaming providers, saved together; [onSaved] runs only after a successful save. */
@Composable
fun SettingsScreen(onSaved: () -> Unit) {
    val vm = appViewModel { SettingsViewModel(it.repository) }
    val ui = vm.ui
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

        Box(Modifier.weight(1f).fillMaxWidth().padding(top = 16.dp)) {
            when {
                ui.loading -> LoadingBox()
                err != null && ui.providers.isEmpty() -> ErrorBox(err, onRetry = vm::retry)
                else -> LazyVerticalGrid(
                    columns = GridCells.Adaptive(84.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Same tile as onboarding: a transparent border when unselected keeps the size
                    // fixed.
                    items(ui.providers, key = { it.id }) { p ->
                        val selected = p.id in ui.selected
                        Column(
                            Modifier.toggleable(value = selected, onValueChange = { vm.toggle(p.id) }),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Box(
                                Modifier
                                    .border(2.dp, if (selected) BrandPink else Color.Transparent, RoundedCornerShape(14.dp))
                                    .padding(4.dp),
                            ) {
                                ProviderLogo(logoPath = p.logo_url, size = 56.dp)
                            }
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
        }

        // With providers on screen (a failed save or region reload) the error sits above Save.
        if (err != null && ui.providers.isNotEmpty()) {
            Text(
                err,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        Button(
            onClick = { vm.save(onSaved) },
            enabled = ui.dirty && !ui.saving,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).height(52.dp),
        ) {
            Text("Save", fontWeight = FontWeight.Medium)
        }
    }
}
