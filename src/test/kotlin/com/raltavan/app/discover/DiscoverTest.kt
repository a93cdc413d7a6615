/*
 * These are UI tests of the discover deck. Each test seeds users, region, filters or friendships
 * through the repository, launches MainActivity and acts on the front card: drags, buttons found
 * by content description, or a tap. Then it checks the outcome, either from the server's swipe
 * record through repo().liked(), or on screen: card facts, match dialogs, the saved filters,
 * paging to the end of the deck, retry after a failed load, and the detail sheet and its trailer
 * link. Catalogue ids in the expected swipes, such as 1001 for The Lantern Keeper, follow the deck
 * order in the second test.
 */
package com.raltavan.app.discover

import android.app.Application
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raltavan.app.PASSWORD
import com.raltavan.app.data.model.DiscoverFilters
import com.raltavan.app.launch
import com.raltavan.app.repo
import com.raltavan.app.user
import com.raltavan.app.waitForNoText
import com.raltavan.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StubRule

@RunWith(AndroidJUnit4::class)
class DiscoverTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val app = createEmptyComposeRule()

    private val lantern = "The Lantern Keeper"

    /** The front card: drawn last, so its poster placeholder is the last one. */
    private fun card() = app.onAllNodesWithTag("PosterPlaceholder").onLast()
    private fun press(label: String) = app.onNodeWithContentDescription(label).performClick()
    /**
     * The substring match and scroll let this reach labels inside longer text or below the fold of
     * a sheet.
     */
    private fun click(text: String) = app.onNode(hasText(text, substring = true)).performScrollTo().performClick()

    /** Waits until the server holds exactly these swipes, latest first, as "<id><action>". */
    private fun expectSwipes(vararg s: String) = app.waitUntil(10_000) {
        runBlocking { repo().liked().movies.map { "${it.id}${it.swipeAction}" } } == s.toList()
    }

    @Test
    fun deckUsesSavedRegionAndFiltersAndCardShowsFacts() {
        user("Ann")
        // GB region plus a Thriller filter makes the first card a GB thriller whose GB provider
        // icon is checked below.
        runBlocking { repo().savePreferences(emptyList(), "GB"); repo().saveFilters(DiscoverFilters(genre = "Thriller")) }
        launch()
        app.waitForText("Midnight at Ostrava Station")
        app.onNodeWithText("2003  •  118 min  •  Thriller, Crime").assertExists()
        app.onNodeWithText("7.0").assertExists()
        app.onNodeWithContentDescription("Kestrel").assertExists() // its GB provider
    }

    @Test
    fun dragsAndButtonsRecordSwipesAndUndoRestores() {
        user("Ann")
        launch()
        // There is one action per card, in order: three drags, then the three buttons.
        val acts = listOf(
            { card().performTouchInput { swipeRight() } },
            { card().performTouchInput { swipeLeft() } },
            { card().performTouchInput { swipeUp() } },
            { press("Love") }, { press("Pass") }, { press("Watchlist") },
        )
        // Each title is paired with its action; waiting for the title to vanish proves the card
        // left before the next action.
        listOf(lantern, "Copper Skies", "Harbor Lights", "Midnight at Ostrava Station", "Paper Moons", "The Glass Orchard")
            .zip(acts).forEach { (title, act) -> app.waitForText(title); act(); app.waitForNoText(title) }
        // The mapping shows right drag records loved, left pass and up watchlist, and the buttons
        // do the same: 1004 loved, 1005 pass, 1006 watchlist.
        val earlier = arrayOf("1005pass", "1004loved", "1003watchlist", "1002pass", "1001loved")
        expectSwipes("1006watchlist", *earlier)
        // Undo drops only the latest swipe and puts its card back on top.
        press("Undo")
        app.waitForText("The Glass Orchard")
        expectSwipes(*earlier)
    }

    @Test
    fun nextPageIsFetchedUntilCaughtUp() {
        user("Ann")
        runBlocking { repo().saveFilters(DiscoverFilters(genre = "Drama")) }
        launch()
        // Eight dramas: the last two are on the server's second page.
        listOf(lantern, "Harbor Lights", "The Glass Orchard", "Sundial", "A Map of Small Rivers", "Northbound Choir", "Paperweight", "Last Ferry to Brennan Isle")
            .forEach { app.waitForText(it); press("Pass"); app.waitForNoText(it) }
        // After the eighth pass both pages are used up, so the end-of-deck message appears.
        app.waitForText("You're all caught up!")
    }

    @Test
    fun watchlistSwipeShowsFriendThenGroupMatch() {
        user("Ann")
        // Bob's watchlist holds 1001 and 1002, so Ann watchlisting the first card, 1001, matches
        // him.
        user("Bob", 1001, 1002)
        runBlocking {
            // Bob is signed in after user("Bob"), so he sends the request; Ann then signs in and
            // accepts, and stays signed in for launch.
            repo().sendFriendRequest("ann@example.com")
            repo().signIn("ann@example.com", PASSWORD)
            repo().respondFriendRequest(repo().friends().incoming[0].friendshipId, "accept")
        }
        launch()
        app.waitForText(lantern)
        press("Watchlist")
        app.waitForText("You both want to watch $lantern!")
        app.onNodeWithText("Bob").assertExists()
        app.onNodeWithText("Nice!").performClick()
        // Bob leaves Ann's friends but stays in her group, so only the group matches.
        stub.server.setPlan("ann@example.com", "pro")
        runBlocking {
            val bob = repo().friends().friends[0]
            repo().createGroup("Movie Night", listOf(bob.userId))
            repo().removeFriend(bob.friendshipId)
        }
        press("Watchlist")
        // The second card, 1002, is also on Bob's list; with no friendship left, only the group
        // match is announced.
        app.waitForText("Everyone in Movie Night wants to watch Copper Skies!")
    }

    @Test
    fun applyingFiltersSavesThemAndReloadsDeck() {
        user("Ann")
        launch()
        app.waitForText(lantern)
        press("Filters")
        listOf("Shows", "Documentary", "Apply").forEach(::click)
        app.waitForText("Orbital Kitchen")
        app.waitForNoText(lantern)
        // This title must be filtered out once Shows and Documentary are applied.
        app.onNodeWithText("Quiet Harvest").assertDoesNotExist()
        // Applying the filters also stores them on the server.
        assertEquals(DiscoverFilters(genre = "Documentary", media_type = "tv"), runBlocking { repo().preferences().filters })
    }

    @Test
    fun failedFirstLoadShowsErrorAndRetryLoads() {
        user("Ann")
        val session = repo().session
        val id = session.getToken()!!
        // The stored user id is swapped for one the server rejects, so the first deck load fails
        // with Unauthorized.
        session.saveUser("nobody", null, null, null) // a token the server rejects
        launch()
        app.waitForText("Unauthorized")
        // The real id is restored before Retry so the reload succeeds.
        session.saveUser(id, null, null, null)
        app.onNodeWithText("Retry").performClick()
        app.waitForText(lantern)
    }

    @Test
    fun cardOpensDetailSheetWithPlaceholderAndTrailer() {
        user("Ann")
        launch()
        app.waitForText(lantern)
        card().performClick()
        app.waitForText("A lighthouse keeper's daughter", substring = true)
        // No poster: both the card and the sheet show the placeholder.
        app.onAllNodes(hasTestTag("PosterPlaceholder") and hasAnyDescendant(hasContentDescription(lantern)))
            .assertCountEquals(2)
        click("Watch trailer")
        // nextStartedActivity takes the intent the trailer button started, and its data is the
        // trailer URL.
        val tab = shadowOf(getApplicationContext<Application>()).nextStartedActivity
        assertEquals("https://trailers.example/the-lantern-keeper", tab.dataString)
    }
}
