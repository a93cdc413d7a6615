/*
 * Maps navigation destinations to their screen composables, so that each lambda can be passed as a
 * destination's content in a navigation graph.
 */
package com.raltavan.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.raltavan.app.ui.discover.DiscoverScreen
import com.raltavan.app.ui.watchlist.WatchlistScreen

object MainScaffoldDestinations {
  /**
   * The back stack entry is ignored, because this screen takes no route arguments.
   */
  internal val discover: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    DiscoverScreen()
  }

  internal val watchlist: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    WatchlistScreen()
  }
}
