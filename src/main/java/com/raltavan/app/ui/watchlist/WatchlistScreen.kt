/*
 * Compose screen that shows the user's saved titles in tabs, with a search field, a "Pick for me"
 * button and detail sheets. It builds a WatchlistViewModel from the app container's repository,
 * renders from its ui state, and sends query, tab, pick, retry, move and remove requests back to
 * it. Two sheets can appear: one for a grid item held in local selected state, and one for the
 * view model's pick result, which closes through dismissPick. Pick messages arrive as strings and
 * show as short toasts.
 */
package com.raltavan.app.ui.watchlist

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.raltavan.app.data.model.Media
import com.raltavan.app.ui.appContainer
import com.raltavan.app.ui.common.EmptyState
import com.raltavan.app.ui.common.ErrorBox
import com.raltavan.app.ui.common.LoadingBox
import com.raltavan.app.ui.common.MediaGrid
import com.raltavan.app.ui.common.openCustomTab
import com.raltavan.app.ui.discover.ACTION_LOVED
import com.raltavan.app.ui.discover.ACTION_PASS
import com.raltavan.app.ui.discover.ACTION_WATCHLIST
import com.raltavan.app.ui.media.MediaAction
import com.raltavan.app.ui.media.MediaDetailSheet
import com.raltavan.app.ui.theme.DestructiveColor
import com.raltavan.app.ui.theme.LovedColor
import com.raltavan.app.ui.theme.PassColor
import com.raltavan.app.ui.theme.WatchlistColor

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WatchlistScreen() {
    val container = appContainer()
    // Factory is rebuilt only when the app container changes.
    val factory = remember(container) {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                WatchlistViewModel(container.repository) as T
        }
    }
    // viewModel returns the instance already scoped to the current owner on later recompositions,
    // so the factory only runs when no instance exists yet.
    val vm: WatchlistViewModel = viewModel(factory = factory)
    val ui = vm.ui
    val context = LocalContext.current
    // The tapped item lives in plain remember state, not in the view model, so it is cleared when
    // the composition is recreated.
    var selected by remember { mutableStateOf<Media?>(null) }

    Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
        Text("Watchlist", modifier = Modifier.padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 8.dp),
            style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)

        OutlinedTextField(value = ui.query, onValueChange = vm::setQuery,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            placeholder = { Text("Search your library") },
            leadingIcon = { Icon(Icons.Default.Search, null) },
            singleLine = true)

        // The selected index is the tab's ordinal and the tabs are drawn from
        // WatchlistTab.entries, so the highlighted tab stays in step with the enum's order.
        PrimaryTabRow(selectedTabIndex = ui.tab.ordinal, modifier = Modifier.padding(top = 8.dp), containerColor = Color.Transparent) {
            WatchlistTab.entries.forEach { tab ->
                Tab(selected = ui.tab == tab, onClick = { vm.selectTab(tab) },
                    text = { Text(tab.title) })
            }
        }

        if (ui.tab == WatchlistTab.WATCHLIST) {
            Button(onClick = { vm.pickForMe(true) { context.toast(it) } },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                enabled = !ui.picking) {
                if (ui.picking) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = Color.White)
                else Icon(Icons.Default.AutoAwesome, null, modifier = Modifier.size(18.dp))
                // The leading spaces keep the label apart from the spinner or icon placed before
                // it.
                Text("  Pick for me")
            }
        }

        Box(Modifier.weight(1f).fillMaxWidth()) {
            val items = vm.visibleItems()
            val err = ui.error
            // The branch order matters. Loading wins over everything else. An error only replaces
            // the grid when there are no items, so items already shown stay visible. An empty list
            // with a non-blank query gives "No matches" before the generic empty state. For
            // example, query "abc" with no items and no error shows "No matches".
            when {
                ui.loading -> LoadingBox()
                err != null && items.isEmpty() -> ErrorBox(err, onRetry = vm::retry)
                items.isEmpty() && ui.query.isNotBlank() -> EmptyState("No matches", "No titles match \"${ui.query}\".", icon = Icons.Default.Search)
                items.isEmpty() -> EmptyState("Nothing here yet", "Start swiping in Discover!", icon = Icons.Default.Bookmark)
                else -> MediaGrid(items, onSelect = { selected = it }, contentPadding = PaddingValues(16.dp))
            }
        }
    }

    // The sheet's actions are built for the tab that is active now. Each action is handed a
    // callback that clears selected, which closes the sheet.
    selected?.let { media ->
        MediaDetailSheet(media, onDismiss = { selected = null },
            actions = libraryActions(media, ui.tab, vm) { selected = null },
            onOpenCustomTab = { openCustomTab(context, it) })
    }

    ui.pick?.let { hit ->
        MediaDetailSheet(hit, onDismiss = vm::dismissPick,
            actions = listOf(MediaAction("Pick again", WatchlistColor) {
                // "Pick again" calls pickForMe with false, while the main button passes true. Both
                // send their messages to the same toast.
                vm.pickForMe(false) { context.toast(it) }
            }),
            onOpenCustomTab = { openCustomTab(context, it) })
    }
}

// Offers moves to every tab except the current one, plus removal.
private fun libraryActions(media: Media, tab: WatchlistTab, vm: WatchlistViewModel, dismiss: () -> Unit): List<MediaAction> =
    buildList {
        // The swipe action of the target tab is passed to recategorize. On the LOVED tab, for
        // example, the actions are Move to Watchlist, Move to Hard Pass and Remove.
        if (tab != WatchlistTab.WATCHLIST) add(MediaAction("Move to Watchlist", WatchlistColor) { vm.recategorize(media, ACTION_WATCHLIST, dismiss) })
        if (tab != WatchlistTab.LOVED) add(MediaAction("Move to Loved", LovedColor) { vm.recategorize(media, ACTION_LOVED, dismiss) })
        if (tab != WatchlistTab.PASS) add(MediaAction("Move to Hard Pass", PassColor) { vm.recategorize(media, ACTION_PASS, dismiss) })
        // Remove is always offered, whatever the tab.
        add(MediaAction("Remove", DestructiveColor) { vm.remove(media, dismiss) })
    }

/**
 * Shows a short toast for the messages passed back by pickForMe.
 */
private fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
