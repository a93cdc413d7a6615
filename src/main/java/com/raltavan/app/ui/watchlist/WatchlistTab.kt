package com.raltavan.app.ui.watchlist

/**
 * action is the lowercase key; title is display text, so PASS reads "Hard Pass".
 */
enum class WatchlistTab(val action: String, val title: String) {
    WATCHLIST("watchlist", "Watchlist"),
    LOVED("loved", "Loved"),
    PASS("pass", "Hard Pass")
}
