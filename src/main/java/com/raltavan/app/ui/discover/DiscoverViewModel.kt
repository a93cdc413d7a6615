package com.raltavan.app.ui.discover

/** Swipe gesture keys. */
const val ACTION_LOVED = "loved"
/**
 * settleSwipe sends this for left swipes, and watchlist for upward swipes.
 */
const val ACTION_PASS = "pass"
const val ACTION_WATCHLIST = "watchlist"
