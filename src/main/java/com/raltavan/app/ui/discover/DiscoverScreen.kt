/*
 * Renders the discover screen: a header with a filter button, a stack of media cards the user
 * swipes or taps, and an action bar, all driven by the `ui` state of `DiscoverViewModel`.
 * `DiscoverScreen` gets the view model through a factory built from the app container and picks
 * loading, error, empty or card-stack content from the deck. Drag gestures on the front card and
 * the action bar buttons both end in `vm.onSwipe` with one of the ACTION constants, so both paths
 * produce the same actions. Visibility of the filter and detail sheets is local remembered state,
 * while the match dialog follows `ui.match` from the view model.
 */
package com.raltavan.app.ui.discover

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.raltavan.app.data.model.Media
import com.raltavan.app.ui.appContainer
import com.raltavan.app.ui.common.EmptyState
import com.raltavan.app.ui.common.ErrorBox
import com.raltavan.app.ui.common.LoadingBox
import com.raltavan.app.ui.common.MatchDialog
import com.raltavan.app.ui.common.PosterImage
import com.raltavan.app.ui.common.RatingPill
import com.raltavan.app.ui.common.StreamingRow
import com.raltavan.app.ui.common.openCustomTab
import com.raltavan.app.ui.media.MediaDetailSheet
import com.raltavan.app.ui.theme.LovedColor
import com.raltavan.app.ui.theme.PassColor
import com.raltavan.app.ui.theme.WatchlistColor
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Wires the view model to the layout and holds the screen-only state for the filter sheet and the
 * detail sheet.
 */
@Composable
fun DiscoverScreen() {
    val container = appContainer()
    // The factory is remembered per container so recomposition does not rebuild it; `viewModel()`
    // calls `create` only when no `DiscoverViewModel` exists yet in the current store.
    val factory = remember(container) {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The cast is unchecked because `create` ignores `modelClass` and always builds a
                // `DiscoverViewModel`, so the factory is only usable for that class.
                @Suppress("UNCHECKED_CAST")
                return DiscoverViewModel(container.repository) as T
            }
        }
    }
    val vm: DiscoverViewModel = viewModel(factory = factory)
    val ui = vm.ui
    val ctx = LocalContext.current
    // These flags live in `remember`, not the view model, so they are lost when the screen leaves
    // composition or the activity is recreated.
    var showFilters by remember { mutableStateOf(false) }
    var detail by remember { mutableStateOf<Media?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
        // Header
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 8.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Discover",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = { showFilters = true }) {
                Icon(Icons.Default.Tune, contentDescription = "Filters")
            }
        }

        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            // Branch order matters: loading and error screens appear only while the deck is empty,
            // so with cards present the stack keeps showing even if `loading` is true or `error`
            // is set.
            when {
                ui.loading && ui.deck.isEmpty() -> LoadingBox()
                ui.error != null && ui.deck.isEmpty() ->
                    ErrorBox(ui.error, onRetry = vm::retry)
                // Reached only when the deck is empty, nothing is loading and there is no error.
                ui.deck.isEmpty() ->
                    EmptyState(
                        title = "You're all caught up!",
                        body = "Try adjusting your filters, or check back later for new titles.",
                    )
                else -> SwipeStack(
                    deck = ui.deck,
                    onAction = vm::onSwipe,
                    onTap = { detail = it },
                )
            }
        }

        // Action row
        ActionBar(
            hasDeck = ui.deck.isNotEmpty(),
            canUndo = vm.canUndo(),
            onPass = { vm.onSwipe(ACTION_PASS) },
            onWatchlist = { vm.onSwipe(ACTION_WATCHLIST) },
            onLove = { vm.onSwipe(ACTION_LOVED) },
            onUndo = vm::undo,
        )
    }

    // The detail sheet stays open while `detail` is non-null; tapping a card sets it and
    // dismissing clears it.
    detail?.let { m ->
        MediaDetailSheet(media = m, onDismiss = { detail = null }, onOpenCustomTab = { openCustomTab(ctx, it) })
    }

    // Whether the match dialog shows depends only on `ui.match`, so `dismissMatch` is what makes
    // it go away.
    ui.match?.let { m ->
        MatchDialog(
            match = m.media,
            headline = m.headline,
            detail = m.detail,
            onDismiss = vm::dismissMatch,
        )
    }

    // Apply hands the chosen filters to the view model and then closes the sheet; dismiss closes
    // it without applying.
    if (showFilters) {
        DiscoverFilterSheet(
            filters = ui.filters,
            onApply = {
                vm.applyFilters(it)
                showFilters = false
            },
            onDismiss = { showFilters = false },
        )
    }
}

// ── Swipe stack ───────────────────────────────────────────────────────────────

@Composable
private fun SwipeStack(
    deck: List<Media>,
    onAction: (String) -> Unit,
    onTap: (Media) -> Unit,
) {
    // Background cards are drawn first so the front card composes last and sits on top.
    // `reversed()` puts the third card before the second. With only two cards, the single
    // background card gets idx 0 and so depth 2.
    Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        // Background cards (depth)
        deck.drop(1).take(2).reversed().forEachIndexed { idx, m ->
            val depth = if (idx == 0) 2 else 1
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        // Depth 2 gives scale 0.92 and a 48 px downward shift; depth 1 gives scale
                        // 0.96 and 24 px, so deeper cards peek out lower and smaller.
                        val s = 1f - 0.04f * depth
                        scaleX = s
                        scaleY = s
                        translationY = 24f * depth
                    },
            ) {
                BigMediaCard(media = m, modifier = Modifier.fillMaxSize())
            }
        }

        // Top card with drag & tap
        val top = deck.first()
        // `deck.first()` above relies on the caller reaching this composable only when the deck is
        // not empty.
        SwipeableFrontCard(
            media = top,
            onAction = onAction,
            onTap = onTap,
        )
    }
}

/**
 * Moves the top card with the finger, then on release either flings it off screen and reports an
 * action, or springs it back to centre.
 */
@Composable
private fun SwipeableFrontCard(
    media: Media,
    onAction: (String) -> Unit,
    onTap: (Media) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The offsets are keyed on the card's key, so the next top card starts at zero instead of
    // inheriting the flung-off position of the previous one.
    val offsetX = remember(media.key) { Animatable(0f) }
    val offsetY = remember(media.key) { Animatable(0f) }
    // Stores the measured card size, which both the release thresholds and the stamp progress
    // need; it stays zero until first layout.
    var size by remember { mutableStateOf(IntSize.Zero) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { size = it }
            .offset {
                IntOffset(
                    x = offsetX.value.roundToInt(),
                    y = offsetY.value.roundToInt(),
                )
            }
            .graphicsLayer {
                // The card tilts one degree per 40 px of horizontal drag, capped at ±12°; for
                // example, 200 px gives 5° and 800 px is clamped to 12°.
                rotationZ = (offsetX.value / 40f).coerceIn(-12f, 12f)
            }
            .pointerInput(media.key) {
                // Keyed on the card's key, so gesture detection restarts for each new top card and
                // its lambdas capture that card.
                detectDragGestures(
                    onDragEnd = {
                        val w = size.width.toFloat().coerceAtLeast(1f)
                        val h = size.height.toFloat().coerceAtLeast(1f)
                        val ox = offsetX.value
                        val oy = offsetY.value
                        scope.launch {
                            // Horizontal is checked before vertical, so a diagonal drag past both
                            // thresholds counts as left or right. Example: width 1000 and height
                            // 1500 need more than 300 px sideways or more than 420 px upward to
                            // commit.
                            when {
                                ox > w * 0.30f -> {
                                    // Right = LOVED
                                    offsetX.animateTo(w * 1.6f, tween(180))
                                    // `animateTo` suspends, so the action fires only after the 180
                                    // ms fling ends and the card is off screen.
                                    onAction(ACTION_LOVED)
                                }
                                ox < -w * 0.30f -> {
                                    // Left = PASS
                                    offsetX.animateTo(-w * 1.6f, tween(180))
                                    onAction(ACTION_PASS)
                                }
                                -oy > h * 0.28f -> {
                                    // Up = WATCHLIST
                                    offsetY.animateTo(-h * 1.6f, tween(180))
                                    onAction(ACTION_WATCHLIST)
                                }
                                else -> {
                                    // Snap back
                                    launch { offsetX.animateTo(0f) }
                                    launch { offsetY.animateTo(0f) }
                                }
                            }
                        }
                    },
                    onDrag = { change, drag ->
                        change.consume()
                        scope.launch {
                            // `snapTo` is a suspend call, so it runs in a coroutine; each drag
                            // delta adds to the current offset, which accumulates the total
                            // movement.
                            offsetX.snapTo(offsetX.value + drag.x)
                            offsetY.snapTo(offsetY.value + drag.y)
                        }
                    },
                )
            }
            .pointerInput(media.key) {
                // Tap detection has its own pointer block, and each tap passes the card's media to
                // `onTap` so the detail sheet opens for it.
                detectTapGestures(onTap = { onTap(media) })
            },
    ) {
        BigMediaCard(media = media, modifier = Modifier.fillMaxSize())

        // Uses the same 1-px floor and the same 30% and 28% thresholds as release, so a stamp
        // reaches full strength exactly where letting go would commit.
        val w = size.width.toFloat().coerceAtLeast(1f)
        val h = size.height.toFloat().coerceAtLeast(1f)
        // Example: width 1000 and an offset of 150 px give 150 / 300 = 0.5; negative offsets clamp
        // to 0 for this direction.
        val rightProgress = (offsetX.value / (w * 0.30f)).coerceIn(0f, 1f)
        val leftProgress = (-offsetX.value / (w * 0.30f)).coerceIn(0f, 1f)
        val upProgress = (-offsetY.value / (h * 0.28f)).coerceIn(0f, 1f)

        // Each stamp sits on the side away from the swipe direction, and only one horizontal stamp
        // can be non-zero at a time.
        Stamp("LOVED", LovedColor, rightProgress, Alignment.TopStart)
        Stamp("NOPE", PassColor, leftProgress, Alignment.TopEnd)
        Stamp("WATCHLIST", WatchlistColor, upProgress, Alignment.BottomCenter)
    }
}

@Composable
private fun BoxScope.Stamp(text: String, color: Color, progress: Float, align: Alignment) {
    // Progress of 2% or less shows nothing, so small jitters during a drag do not flash a stamp.
    if (progress <= 0.02f) return
    // Progress sets both the border alpha and the layer alpha, so the border fades in as progress
    // squared (0.5 gives 0.25), while the text fades only through the layer.
    Surface(
        color = Color.Transparent,
        border = BorderStroke(4.dp, color.copy(alpha = progress)),
        shape = RoundedCornerShape(10.dp),
        modifier = Modifier
            .align(align)
            .padding(28.dp)
            .graphicsLayer { alpha = progress },
    ) {
        Text(
            text,
            color = color,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        )
    }
}

/**
 * Shared by the front card and the background cards, so any layout change here affects the whole
 * stack.
 */
@Composable
private fun BigMediaCard(media: Media, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(MaterialTheme.colorScheme.surface),
    ) {
        // Uses the poster and falls back to the backdrop when the poster URL is null.
        PosterImage(
            path = media.poster_url ?: media.backdrop_url,
            contentDescription = media.title,
            modifier = Modifier.fillMaxSize(),
        )
        // Bottom gradient for text legibility
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.55f to Color.Transparent,
                        1.0f to Color.Black.copy(alpha = 0.85f),
                    )
                )
        )

        // Top-left rating pill
        RatingPill(
            rating = media.bestRatingForCard(),
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(14.dp),
        )

        // Top-right marker for TV titles
        if (media.isTv) {
            Surface(
                shape = RoundedCornerShape(6.dp),
                color = Color.Black.copy(alpha = 0.6f),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(14.dp),
            ) {
                Text(
                    "TV",
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                )
            }
        }

        // Bottom info
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(18.dp),
        ) {
            Text(
                media.title,
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Joins only the parts that exist. Runtime is skipped for TV, and at most two genres
            // are shown; a film with runtime 132 and genres Drama, Crime and Thriller ends with
            // "132 min  •  Drama, Crime".
            val sub = buildList {
                if (media.year.isNotEmpty()) add(media.year)
                if (!media.isTv && media.runtime != null) add("${media.runtime} min")
                if (media.genres.isNotEmpty()) add(media.genres.take(2).joinToString(", "))
            }.joinToString("  •  ")
            // If no parts were added, the joined string is empty and the subtitle line is left
            // out.
            if (sub.isNotEmpty()) {
                Text(
                    sub,
                    color = Color.White.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            StreamingRow(
                streaming = media.streaming,
                modifier = Modifier.padding(top = 10.dp),
            )
        }
    }
}

// ── Action bar ────────────────────────────────────────────────────────────────

@Composable
private fun ActionBar(
    hasDeck: Boolean,
    canUndo: Boolean,
    onPass: () -> Unit,
    onWatchlist: () -> Unit,
    onLove: () -> Unit,
    onUndo: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 18.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Undo depends on the view model's `canUndo`, while the three swipe buttons are enabled
        // only while the deck has cards.
        CircleAction(Icons.AutoMirrored.Filled.Undo, "Undo", Color.White.copy(alpha = 0.7f), 48.dp, canUndo, onUndo)
        Spacer(Modifier.width(16.dp))
        CircleAction(Icons.Default.Close, "Pass", PassColor, 64.dp, hasDeck, onPass)
        Spacer(Modifier.width(16.dp))
        CircleAction(Icons.Default.Bookmark, "Watchlist", WatchlistColor, 56.dp, hasDeck, onWatchlist)
        Spacer(Modifier.width(16.dp))
        CircleAction(Icons.Default.Favorite, "Love", LovedColor, 64.dp, hasDeck, onLove)
        Spacer(Modifier.width(16.dp))
        // This trailing 48 dp spacer matches the undo button's width, so the pass, watchlist and
        // love buttons stay centred in the row.
        Spacer(Modifier.size(48.dp))
    }
}

@Composable
private fun CircleAction(
    icon: ImageVector,
    label: String,
    color: Color,
    size: Dp,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // A disabled button keeps its shape but dims its border to 0.25 alpha and its icon to 0.3
    // alpha.
    Surface(
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.5.dp, color.copy(alpha = if (enabled) 0.9f else 0.25f)),
        modifier = Modifier.size(size),
    ) {
        IconButton(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxSize()) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                tint = if (enabled) color else color.copy(alpha = 0.3f),
            )
        }
    }
}

/**
 * Prefers `imdb_rating` and falls back to `vote_average` only when it is null.
 */
private fun Media.bestRatingForCard(): Double = imdb_rating ?: vote_average
