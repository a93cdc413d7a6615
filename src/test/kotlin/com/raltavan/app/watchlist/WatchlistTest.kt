/*
 * Drives the watchlist screen's tabs, search, detail sheet and pick feature against the stub
 * server. Each test calls open, which creates Ann with the given watchlist ids. It also adds one
 * loved and one passed title through the repository and launches the app on the Watchlist tab. The
 * scenario is kept in a field and closed after every test. Server state is checked directly
 * through actions, which reads back each title's swipe action.
 */
package com.raltavan.app.watchlist

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raltavan.app.launch
import com.raltavan.app.repo
import com.raltavan.app.user
import com.raltavan.app.waitForNoText
import com.raltavan.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import stubs.StubRule

@RunWith(AndroidJUnit4::class)
class WatchlistTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val app = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<*>

    /**
     * Closed here because the tests keep the scenario open instead of wrapping it in use.
     */
    @After fun close() = scenario.close()

    /** Signs Ann in with [watchlist], Copper Skies loved and Ostrava passed, and opens the Watchlist tab. */
    private fun open(vararg watchlist: Int) {
        user("Ann", *watchlist)
        runBlocking { repo().swipe(1002, "loved", "movie"); repo().swipe(1004, "pass", "movie") }
        scenario = launch()
        // onFirst takes the first clickable node reading Watchlist, since the screen's own tab row
        // also uses that label (see tab("Watchlist") below).
        app.onAllNodes(hasText("Watchlist") and hasClickAction()).onFirst().performClick()
    }

    private fun tab(title: String) = app.onAllNodes(hasText(title) and hasClickAction()).onFirst().performClick()

    /** Sheet buttons sit below the small test screen, so they are scrolled to first. */
    private fun press(label: String) = app.onNodeWithText(label).performScrollTo().performClick()

    /**
     * A title with no swipe is missing from the map, so looking it up gives null.
     */
    private fun actions() = runBlocking { repo().liked().movies.associate { it.title to it.swipeAction } }

    @Test
    fun tabsShowTheirListsAndSearchFilters() {
        open(1001, 1003)
        app.waitForText("Harbor Lights")
        app.onNodeWithText("The Lantern Keeper").assertExists()
        // Copper Skies is loved, not on the watchlist, so it must stay off this tab.
        app.onNodeWithText("Copper Skies").assertDoesNotExist()
        tab("Loved")
        app.waitForText("Copper Skies")
        tab("Hard Pass")
        app.waitForText("Midnight at Ostrava Station")
        app.onNodeWithText("Copper Skies").assertDoesNotExist()
        tab("Watchlist")
        app.onNodeWithText("Search your library").performTextInput("harbor")
        app.waitForNoText("The Lantern Keeper")
        app.onNodeWithText("Harbor Lights").assertExists()
        // The field is now found by its typed text, harbor, rather than by its label.
        app.onNodeWithText("harbor").performTextReplacement("zzz")
        app.waitForText("No matches")
    }

    @Test
    fun detailSheetMovesAndRemovesTitle() {
        open(1001)
        app.waitForText("The Lantern Keeper")
        app.onNodeWithText("The Lantern Keeper").performClick()
        press("Move to Loved")
        // Moving the only watchlist title away leaves the tab empty.
        app.waitForText("Nothing here yet")
        assertEquals("loved", actions()["The Lantern Keeper"])
        tab("Loved")
        app.onNodeWithText("The Lantern Keeper").performClick()
        press("Remove")
        app.waitForNoText("The Lantern Keeper")
        // Remove clears the swipe on the server, so no action is left for the title.
        assertEquals(null, actions()["The Lantern Keeper"])
    }

    @Test
    fun pickForMeThenPickAgain() {
        open(1007, 1001, 1003)
        app.waitForText("Harbor Lights")
        app.onNode(hasText("Pick for me", substring = true) and hasClickAction()).performClick()
        app.waitForText("picks up a broadcast from next week", substring = true)
        press("Pick again")
        // The second pick's text differs from the first, which shows that Pick again asks for
        // another title.
        app.waitForText("reopens the case", substring = true)
    }

    @Test
    fun emptyWatchlistToastsServerReason() {
        open()
        app.waitForText("Nothing here yet")
        app.onNode(hasText("Pick for me", substring = true) and hasClickAction()).performClick()
        // The toast can come after the request returns, so the check polls for up to 10 seconds
        // and idles the UI before each read. The expected text is the message the server sends
        // when the watchlist is empty.
        app.waitUntil(10_000) { app.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Your watchlist is empty. Add titles from Discover first." }
    }
}
