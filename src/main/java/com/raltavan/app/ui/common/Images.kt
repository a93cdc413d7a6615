package com.raltavan.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import com.raltavan.app.data.model.Media
import com.raltavan.app.data.model.MovieStreaming

/**
 * A poster or backdrop loaded through Coil and cropped to fill [modifier]'s bounds. A missing
 * path, the loading phase and a failed load all show the plain placeholder.
 */
@Composable
fun PosterImage(path: String?, contentDescription: String?, modifier: Modifier = Modifier) {
    if (path.isNullOrBlank()) {
        PosterPlaceholder(contentDescription, modifier)
    } else {
        SubcomposeAsyncImage(
            model = path,
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = ContentScale.Crop,
            loading = { PosterPlaceholder(contentDescription, Modifier.fillMaxSize()) },
            error = { PosterPlaceholder(contentDescription, Modifier.fillMaxSize()) },
        )
    }
}

/** A surface-variant box with a film icon; tagged "PosterPlaceholder" so tests can find it. */
@Composable
private fun PosterPlaceholder(contentDescription: String?, modifier: Modifier) {
    Box(
        modifier
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .testTag("PosterPlaceholder"),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            Icons.Default.Movie,
            contentDescription = contentDescription,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(40.dp),
        )
    }
}

/**
 * A streaming provider's logo in a rounded square of [size]. The square's own fill is the
 * placeholder: it shows while loading, when the path is null or blank, and when the load fails.
 */
@Composable
fun ProviderLogo(logoPath: String?, size: Dp) {
    Box(
        Modifier
            .size(size)
            .clip(RoundedCornerShape(20))
            .background(MaterialTheme.colorScheme.surfaceVariant),
    ) {
        if (!logoPath.isNullOrBlank()) {
            AsyncImage(
                model = logoPath,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/** The logos of the services a title streams on; nothing when it streams nowhere. */
@Composable
fun StreamingRow(streaming: MovieStreaming, modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        streaming.flatrate.forEach { p ->
            // ProviderLogo takes no name, so the provider's name is attached here for screen readers.
            Box(Modifier.semantics { contentDescription = p.provider_name }) {
                ProviderLogo(logoPath = p.logo_url, size = 28.dp)
            }
        }
    }
}

/** Posters with their titles in as many ~110 dp columns as fit; tapping one selects it. */
@Composable
fun MediaGrid(
    items: List<Media>,
    onSelect: (Media) -> Unit,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    LazyVerticalGrid(
        columns = GridCells.Adaptive(110.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        items(items) { m ->
            Column(Modifier.clickable { onSelect(m) }) {
                // The small thumbnail is enough at grid size; the full poster is the fallback.
                PosterImage(
                    path = m.poster_thumb_url ?: m.poster_url,
                    contentDescription = m.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(10.dp)),
                )
                Text(
                    m.title,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}
