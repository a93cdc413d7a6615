/*
 * Lists the watchlist screen's tabs, each pairing a discover action constant with the title shown
 * for it.
 */
package com.raltavan.app.ui.watchlist

import com.raltavan.app.ui.discover.ACTION_LOVED
import com.raltavan.app.ui.discover.ACTION_PASS
import com.raltavan.app.ui.discover.ACTION_WATCHLIST

enum class WatchlistTab(val action: String, val title: String) {
    WATCHLIST(ACTION_WATCHLIST, "Watchlist"),
    LOVED(ACTION_LOVED, "Loved"),
    PASS(ACTION_PASS, "Hard Pass")
}
