/*
 * Checks tab navigation from start to finish. Two users who share a watchlist title are made
 * friends through the repository. The app is then launched as Ann, and each tab is opened in turn.
 * System back is checked from the Matches and Settings screens. The stub rule has the lower order,
 * so its server is up before the compose rule starts and is stopped after it ends.
 */
package com.raltavan.app.nav

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso.pressBack
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raltavan.app.PASSWORD
import com.raltavan.app.launch
import com.raltavan.app.repo
import com.raltavan.app.user
import com.raltavan.app.waitForNoText
import com.raltavan.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.StubRule

@RunWith(AndroidJUnit4::class)
class NavigationTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val app = createEmptyComposeRule()

    /**
     * Clicks the single clickable node labelled [tab], then waits for [text], so each step goes on
     * only once the target screen shows it.
     */
    private fun open(tab: String, text: String) {
        app.onNode(hasText(tab) and hasClickAction()).performClick()
        app.waitForText(text)
    }

    @Test
    fun tabsOpenTheirScreensAndBackReturnsWhereTheUserWas() {
        user("Bob", 1002)
        user("Ann", 1002)
        runBlocking {
            repo().sendFriendRequest("bob@example.com")
            repo().signIn("bob@example.com", PASSWORD)
            // Bob, now signed in, accepts Ann's request. single() fails the test unless exactly
            // one request is incoming. Signing in as Ann afterwards leaves her signed in for the
            // launch.
            repo().respondFriendRequest(repo().friends().incoming.single().friendshipId, "accept")
            repo().signIn("ann@example.com", PASSWORD)
        }
        launch().use {
            app.waitForText("The Lantern Keeper")
            open("Watchlist", "Copper Skies")
            open("Friends", "bob@example.com")
            open("Matches", "Matches with Bob")
            app.waitForText("Copper Skies")
            // Back from the matches screen must land on the friends list, not on Discover or the
            // Watchlist.
            pressBack()
            app.waitForNoText("Matches with Bob")
            app.waitForText("bob@example.com")
            open("Profile", "Plan: Free")
            open("Settings", "Streamly")
            pressBack()
            app.waitForText("Plan: Free")
            open("Discover", "The Lantern Keeper")
        }
    }
}
