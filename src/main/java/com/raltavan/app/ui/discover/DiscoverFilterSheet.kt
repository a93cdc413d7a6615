package com.raltavan.app.ui.discover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raltavan.app.data.model.DiscoverFilters

// The choices the server understands for each filter, as value to label. "Any" (null, or 0 for
// the minimums) is added by the sheet.
val DISCOVER_MEDIA_TYPES = listOf("movie" to "Movies", "tv" to "Shows")
val DISCOVER_GENRES = listOf(
    "Action", "Adventure", "Animation", "Comedy", "Crime", "Documentary", "Drama",
    "Fantasy", "Horror", "Romance", "Science Fiction", "Thriller",
)
val DISCOVER_DECADES = listOf("1980s", "1990s", "2000s", "2010s", "2020s")
/** The first entry is the server's default order, so it also stands for an unset sort_by. */
val DISCOVER_SORTS = listOf("popularity" to "Popular", "rating" to "Top rated", "newest" to "Newest")
val DISCOVER_ORIGINS = listOf(
    "US" to "United States",
    "GB" to "United Kingdom",
    "FR" to "France",
    "JP" to "Japan",
    "KR" to "South Korea",
    "DE" to "Germany",
    "ES" to "Spain",
    "IN" to "India",
)
val DISCOVER_RATED = listOf("G", "PG", "PG-13", "R", "TV-14", "TV-MA")
val DISCOVER_MIN_RATINGS = listOf(0.0 to "Any", 5.0 to "5+", 6.0 to "6+", 7.0 to "7+", 8.0 to "8+")
val DISCOVER_MIN_VOTES = listOf(0 to "Any", 100 to "100+", 1000 to "1,000+", 10000 to "10,000+")

/**
 * Edits a copy of [filters]; nothing reaches the caller until Apply hands the copy to [onApply].
 * Dismissing the sheet drops the edits.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiscoverFilterSheet(
    filters: DiscoverFilters,
    onApply: (DiscoverFilters) -> Unit,
    onDismiss: () -> Unit,
) {
    var f by remember(filters) { mutableStateOf(filters) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
        ) {
            Text("Filters", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)

            ChipSection("Type", anyOf(DISCOVER_MEDIA_TYPES), f.media_type) { f = f.copy(media_type = it) }
            ChipSection("Genre", anyOf(DISCOVER_GENRES.map { it to it }), f.genre) { f = f.copy(genre = it) }
            ChipSection("Decade", anyOf(DISCOVER_DECADES.map { it to it }), f.decade) { f = f.copy(decade = it) }
            ChipSection("Sort by", DISCOVER_SORTS, f.sort_by ?: DISCOVER_SORTS.first().first) { f = f.copy(sort_by = it) }
            ChipSection("Origin", anyOf(DISCOVER_ORIGINS), f.origin_country) { f = f.copy(origin_country = it) }
            ChipSection("Rated", anyOf(DISCOVER_RATED.map { it to it }), f.rated) { f = f.copy(rated = it) }
            // 0 and unset both mean no minimum; the query leaves either out.
            ChipSection("Minimum rating", DISCOVER_MIN_RATINGS, f.min_rating ?: 0.0) { f = f.copy(min_rating = it) }
            ChipSection("Minimum votes", DISCOVER_MIN_VOTES, f.min_votes ?: 0) { f = f.copy(min_votes = it) }

            SwitchRow("Include unknown origin", f.include_unknown_origin == true) {
                f = f.copy(include_unknown_origin = it)
            }
            // Only my services is on unless explicitly switched off.
            SwitchRow("Only my services", f.only_mine != false) { f = f.copy(only_mine = it) }

            Row(Modifier.fillMaxWidth().padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { f = DiscoverFilters() }) { Text("Reset") }
                Spacer(Modifier.weight(1f))
                Button(onClick = { onApply(f) }) { Text("Apply") }
            }
        }
    }
}

/** Puts the "Any" choice (null) before [options]. */
private fun anyOf(options: List<Pair<String, String>>): List<Pair<String?, String>> =
    listOf(null to "Any") + options

/** A titled row of chips, wrapping as needed, with the chip for [selected] checked. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> ChipSection(
    title: String,
    options: List<Pair<T, String>>,
    selected: T,
    onSelect: (T) -> Unit,
) {
    Text(
        title,
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
    )
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (value, label) ->
            FilterChip(
                selected = value == selected,
                onClick = { onSelect(value) },
                label = { Text(label) },
            )
        }
    }
}

/** A label and switch; the whole row toggles, so tapping the label works too. */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onChange)
            .padding(top = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}
