/*
 * Shows the titles the user shares with one friend or with a whole group, and draws every part of
 * the screen from the ui state of a MatchesViewModel. A LaunchedEffect starts the load for the
 * given mode and id. The header offers a random pick and, when the list is limited, a count with
 * an upgrade link. The body then picks loading, error, empty or grid. The upgrade dialog and the
 * two detail sheets are composed after the Column, each only while its ui field is set, and each
 * dismiss callback goes back to the view model.
 */
package com.raltavan.app.ui.matches

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raltavan.app.ui.appViewModel
import com.raltavan.app.ui.common.EmptyState
import com.raltavan.app.ui.common.ErrorBox
import com.raltavan.app.ui.common.LoadingBox
import com.raltavan.app.ui.common.MediaGrid
import com.raltavan.app.ui.common.openCustomTab
import com.raltavan.app.ui.media.MediaAction
import com.raltavan.app.ui.media.MediaDetailSheet
import com.raltavan.app.ui.theme.WatchlistColor

/** Titles the user shares with one friend or with every member of a group. */
@Composable
fun MatchesScreen(mode: MatchesMode, id: String, name: String) {
    // The lambda builds the view model from the repository of the object that appViewModel passes
    // to it.
    val vm = appViewModel { MatchesViewModel(it.repository) }
    val ui = vm.ui
    val context = LocalContext.current

    // Keyed on mode and id, so a recomposition with the same pair does not reload. A new friend or
    // group cancels the running effect and loads the new one. The name is not a key, so a change
    // of name alone does not reload.
    LaunchedEffect(mode, id) {
        if (mode == MatchesMode.FRIEND) vm.loadFriend(id) else vm.loadGroup(id)
    }

    Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
        Text(
            "Matches with $name",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 8.dp),
        )
        // Disabled while the list is empty, so pickForUs can only be reached with at least one
        // match loaded.
        Button(
            onClick = vm::pickForUs,
            enabled = ui.movies.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        ) {
            Text("Pick for us")
        }

        // A free plan gets only part of the list; say how much and offer the upgrade.
        if (ui.limited) {
            Row(
                Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // For example, 10 loaded of 37 total reads "Showing 10 of 37 matches". weight(1f)
                // gives the text the row width left after the Upgrade button.
                Text(
                    "Showing ${ui.movies.size} of ${ui.total} matches",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f),
                )
                // The button only calls the view model; the dialog further down appears once
                // ui.showUpgrade is true.
                TextButton(onClick = vm::openUpgrade) { Text("Upgrade") }
            }
        }

        // weight(1f) gives the box all the height left under the title, the button and the
        // optional limit row.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            val err = ui.error
            // Loading and error replace the grid only while nothing is loaded, so a failed
            // reload keeps the matches already shown.
            when {
                ui.loading && ui.movies.isEmpty() -> LoadingBox()
                err != null && ui.movies.isEmpty() -> ErrorBox(err, onRetry = vm::retry)
                // Reached with an empty list only when neither loading nor an error is set. With
                // any matches loaded, the grid wins whatever loading and error say.
                ui.movies.isEmpty() -> EmptyState(
                    "No matches yet",
                    "Titles you both add to your watchlists show up here.",
                )
                else -> MediaGrid(ui.movies, onSelect = vm::openDetail, contentPadding = PaddingValues(16.dp))
            }
        }
    }

    // upgrade receives a callback that opens the link it is handed in a custom tab, using the
    // context captured above.
    if (ui.showUpgrade) {
        AlertDialog(
            onDismissRequest = vm::dismissUpgrade,
            text = { Text("Upgrade to Pro to see all your matches.") },
            confirmButton = {
                TextButton(onClick = { vm.upgrade { openCustomTab(context, it) } }) { Text("Upgrade") }
            },
            dismissButton = { TextButton(onClick = vm::dismissUpgrade) { Text("Not now") } },
        )
    }

    // detail and pick each drive their own sheet. If both are set, both sheets are composed, with
    // the pick sheet last.
    ui.detail?.let { media ->
        MediaDetailSheet(media, onDismiss = vm::dismissDetail, onOpenCustomTab = { openCustomTab(context, it) })
    }

    // The pick sheet adds a single Pick again action, and closing it calls dismissPick rather than
    // dismissDetail.
    ui.pick?.let { media ->
        MediaDetailSheet(
            media,
            onDismiss = vm::dismissPick,
            actions = listOf(MediaAction("Pick again", WatchlistColor) { vm.pickAgain() }),
            onOpenCustomTab = { openCustomTab(context, it) },
        )
    }
}
