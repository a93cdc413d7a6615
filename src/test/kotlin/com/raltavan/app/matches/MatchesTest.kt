/*
 * These are UI tests of the matches screen, opened from a friend's or group's Matches button,
 * using the FriendsTest helpers. openBob seeds Bob and Ann with watchlists given by catalogue id,
 * befriends them with Ann signed in, and opens Ann's matches with Bob. Tests check that only
 * titles every party listed appear, the order Pick for us walks through, the free-plan limit and
 * its upgrade path, and Retry after a load fails. Each test stores its scenario so close() shuts
 * it afterwards.
 */
package com.raltavan.app.matches

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raltavan.app.MainActivity
import com.raltavan.app.friends.befriend
import com.raltavan.app.friends.openFriends
import com.raltavan.app.friends.press
import com.raltavan.app.friends.show
import com.raltavan.app.friends.tap
import com.raltavan.app.friends.waitForCheckout
import com.raltavan.app.repo
import com.raltavan.app.user
import com.raltavan.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.StubRule

@RunWith(AndroidJUnit4::class)
class MatchesTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val app = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null
    @After fun close() { scenario?.close() }

    /** Friends Bob and Ann with these watchlists; opens Ann's matches with Bob from the Friends tab. */
    private fun openBob(bob: IntArray, ann: IntArray) {
        // Bob is created before Ann, and befriend leaves Ann signed in for the app.
        befriend(user("Bob", *bob), user("Ann", *ann))
        scenario = app.openFriends()
        app.tap("Matches")
        app.waitForText("Matches with Bob")
    }

    @Test
    fun friendMatchesAreSharedWatchlistTitles() {
        // Only 1001 and 1003 are on both lists; Ann's 1006 stays out.
        openBob(intArrayOf(1001, 1003, 1002), intArrayOf(1001, 1006, 1003))
        app.waitForText("The Lantern Keeper")
        app.onNodeWithText("Harbor Lights").assertExists()
        app.onNodeWithText("The Glass Orchard").assertDoesNotExist()
    }

    @Test
    fun groupMatchesAreTitlesAllMembersShare() {
        // Cy lacks 1006, so The Glass Orchard is not a group match even though Bob and Ann share
        // it.
        val bob = user("Bob", 1001, 1003, 1006); val cy = user("Cy", 1001, 1003); val ann = user("Ann", 1001, 1003, 1006)
        befriend(bob, ann); befriend(cy, ann)
        stub.server.setPlan(ann, "pro")
        runBlocking { repo().createGroup("Trio", repo().friends().friends.map { it.userId }) }
        scenario = app.openFriends()
        app.show(hasText("Ann, Bob, Cy"))
        app.tap("Matches")
        app.waitForText("Matches with Trio")
        app.waitForText("The Lantern Keeper")
        app.onNodeWithText("Harbor Lights").assertExists()
        app.onNodeWithText("The Glass Orchard").assertDoesNotExist()
    }

    @Test
    fun pickForUsGoesByRatingAndWraps() {
        // Listed newest first (Sundial, Tin Dragon, Harbor Lights), picked by rating.
        val ids = intArrayOf(1003, 1008, 1012)
        openBob(ids, ids)
        app.waitForText("Sundial")
        app.press("Pick for us")
        // The picks go by rating, highest first: 8.3, 8.0, 7.3. The fourth pick wraps back to 8.3.
        listOf("8.3", "8.0", "7.3", "8.3").forEachIndexed { i, r ->
            if (i > 0) app.onNode(hasText("Pick again") and hasClickAction()).performScrollTo().performClick()
            app.waitForText("IMDb $r", substring = true)
        }
    }

    @Test
    fun freeUserSeesLimitedCountAndUpgrade() {
        val ids = intArrayOf(1001, 1002, 1003, 1004)
        openBob(ids, ids)
        // There are four shared titles, but the free plan shows three.
        app.waitForText("Showing 3 of 4 matches")
        app.press("Upgrade")
        app.waitForText("Upgrade to Pro to see all your matches.")
        // The second Upgrade, on the prompt, opens checkout.
        app.press("Upgrade")
        app.waitForCheckout(stub.server.url)
    }

    @Test
    fun failedLoadOffersRetry() {
        val bob = user("Bob", 1001); val ann = user("Ann", 1001)
        befriend(bob, ann)
        scenario = app.openFriends()
        app.waitForText("bob@example.com")
        // The friendship ends behind the list's back, so loading the matches fails.
        runBlocking { repo().removeFriend(repo().friends().friends.single().friendshipId) }
        app.tap("Matches")
        app.waitForText("Friend not found.")
        // Making them friends again lets Retry load the matches.
        befriend(bob, ann)
        app.press("Retry")
        app.waitForText("The Lantern Keeper")
    }
}
