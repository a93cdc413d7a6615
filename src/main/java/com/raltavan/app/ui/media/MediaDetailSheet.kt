/*
 * Lays out a bottom sheet for one Media and skips each part whose field is null, empty or blank.
 * The fact and rating lines are gathered with buildList and joined with a bullet separator. A
 * missing part therefore leaves no stray separator, and a line with no parts produces no text at
 * all. Muted gives every secondary line the same style. The trailer button takes its content from
 * MediaDetailSheetLabels, and the caller's actions come last, in list order.
 */
package com.raltavan.app.ui.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raltavan.app.data.model.Media
import com.raltavan.app.ui.common.PosterImage
import com.raltavan.app.ui.common.RatingPill
import com.raltavan.app.ui.common.StreamingRow
import com.raltavan.app.ui.common.bestRating
import com.raltavan.app.ui.common.formatRating

/**
 * Everything known about [media] in a full-height bottom sheet: artwork, facts, ratings, plot,
 * where it streams and who made it, then a trailer button when there is a trailer and one button
 * per [actions] entry. Links go out through [onOpenCustomTab].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MediaDetailSheet(
    media: Media,
    onDismiss: () -> Unit,
    actions: List<MediaAction> = emptyList(),
    onOpenCustomTab: (String) -> Unit,
) {
    // skipPartiallyExpanded = true opens the sheet straight to full height, with no half-open
    // stop.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // verticalScroll lets long plots and credits scroll inside the sheet. spacedBy puts 10dp
        // between each child shown.
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The wide backdrop suits the sheet best; the poster stands in when there is none.
            PosterImage(
                path = media.backdrop_url ?: media.poster_url,
                contentDescription = media.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(12.dp)),
            )
            Text(media.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

            // e.g. "2021  •  118 min" for a movie or "2019  •  3 seasons" for a show.
            val facts = buildList {
                // An empty year string adds no part, so the facts line then starts with the
                // runtime or season count.
                if (media.year.isNotEmpty()) add(media.year)
                // Runtime is only listed for movies. A TV entry with a runtime still shows no
                // minutes.
                if (!media.isTv && media.runtime != null) add("${media.runtime} min")
                // takeIf yields null for movies, so seasons appear only for TV. A count of 1 gives
                // "1 season" and 3 gives "3 seasons".
                media.number_of_seasons?.takeIf { media.isTv }?.let { add(if (it == 1) "1 season" else "$it seasons") }
            }.joinToString("  •  ")
            // For example, a movie with an empty year and a null runtime builds an empty list,
            // which joins to "", so no facts line is drawn.
            if (facts.isNotEmpty()) Muted(facts)

            // The pill is drawn whatever the ratings below contain; bestRating decides what it
            // shows.
            RatingPill(rating = media.bestRating())
            // Each source is listed only when it rated the title.
            val ratings = buildList {
                media.imdb_rating?.let { add("IMDb ${formatRating(it)}") }
                // Gated on vote_count rather than the average, so an average with zero votes is
                // never listed as a TMDb rating.
                if (media.vote_count > 0) add("TMDb ${formatRating(media.vote_average)} (${media.vote_count} votes)")
                // The Rotten Tomatoes value is printed raw with a percent sign, with no
                // formatRating applied.
                media.rotten_tomatoes_rating?.let { add("Rotten Tomatoes $it%") }
                media.metacritic_rating?.let { add("Metacritic $it") }
            }.joinToString("  •  ")
            if (ratings.isNotEmpty()) Muted(ratings)

            // Genres share one comma-separated line, and an empty genre list shows nothing.
            if (media.genres.isNotEmpty()) Muted(media.genres.joinToString(", "))
            // isNotBlank also hides an overview made only of whitespace.
            if (media.overview.isNotBlank()) Text(media.overview, style = MaterialTheme.typography.bodyMedium)
            StreamingRow(streaming = media.streaming)

            // Cast names come from the cast list, else from OMDb's plain actors string.
            val castNames = media.cast.takeIf { it.isNotEmpty() }?.joinToString(", ") { it.name } ?: media.actors
            // listOfNotNull drops each missing credit, so the lines that remain keep the fixed
            // order Director, Created by, Writer, Cast.
            listOfNotNull(
                media.director?.let { "Director: $it" },
                media.created_by?.let { "Created by: $it" },
                media.writer?.let { "Writer: $it" },
                castNames?.let { "Cast: $it" },
            ).forEach { Muted(it) }

            // The trailer URL is captured here and handed to onOpenCustomTab on click; with no URL
            // there is no button.
            media.trailer_url?.let { url ->
                OutlinedButton(
                    onClick = { onOpenCustomTab(url) },
                    modifier = Modifier.fillMaxWidth(),
                    content = MediaDetailSheetLabels.watchTrailer,
                )
            }
            // Each action becomes a full-width button filled with its own color, in list order,
            // and its onClick is passed through unchanged.
            actions.forEach { action ->
                Button(
                    onClick = action.onClick,
                    colors = ButtonDefaults.buttonColors(containerColor = action.color),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(action.label)
                }
            }
        }
    }
}

/** Secondary detail text. */
@Composable
private fun Muted(text: String) {
    // Shared by the facts, ratings, genres and credit lines, so they all use bodyMedium in the
    // muted onSurfaceVariant color.
    Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
