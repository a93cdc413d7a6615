/*
 * These are UI tests of the Friends tab, plus helpers that MatchesTest also imports. befriend
 * seeds friendships through the repository and openFriends launches the app on the tab. show, tap
 * and press find buttons by label inside or outside the scrolling list. waitFor and
 * waitForCheckout poll with idling in between. Each test keeps its ActivityScenario in scenario so
 * close() shuts it after the test; a test that never opens one leaves it null.
 */
package com.raltavan.app.friends

import android.app.Application
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raltavan.app.MainActivity
import com.raltavan.app.PASSWORD
import com.raltavan.app.launch
import com.raltavan.app.repo
import com.raltavan.app.user
import com.raltavan.app.waitForNoText
import com.raltavan.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StubRule

/** [from] asks [to] to be friends and [to] accepts unless [accept] is false; leaves [to] signed in. */
internal fun befriend(from: String, to: String, accept: Boolean = true) = runBlocking {
    // The request is sent as whoever is signed in, so the sender signs in first.
    repo().signIn(from, PASSWORD)
    repo().sendFriendRequest(to)
    repo().signIn(to, PASSWORD)
    // first picks the request from this sender among any others pending and throws if there is
    // none.
    if (accept) repo().respondFriendRequest(repo().friends().incoming.first { it.email == from }.friendshipId, "accept")
}

/** Opens the app on the Friends tab; the test closes it, or its recomposer keeps later tests from idling. */
internal fun ComposeTestRule.openFriends(): ActivityScenario<MainActivity> = launch().also {
    // Requiring a click action picks the tab rather than other "Friends" text; waiting for the add
    // section confirms the tab opened.
    onNode(hasText("Friends") and hasClickAction()).performClick()
    waitForText("Add a friend")
}

/** Scrolls the friends list until a node matching [m] is composed. */
internal fun ComposeTestRule.show(m: SemanticsMatcher) = onNode(hasScrollToNodeAction()).performScrollToNode(m)

/** Clicks the last button labelled [text] in the friends list. */
internal fun ComposeTestRule.tap(text: String) = (hasText(text) and hasClickAction()).let {
    // The list is scrolled first so a button in an off-screen row is composed before it is looked
    // up.
    show(it)
    // When several rows have the same button, the last one is clicked.
    onAllNodes(it).onLast().performScrollTo().performClick()
}

/** Clicks the last button labelled [text] outside a list (dialogs, sheets, fixed rows). */
internal fun ComposeTestRule.press(text: String) = onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()

/** Waits for [done], letting the app's main-thread work run between checks. */
internal fun ComposeTestRule.waitFor(done: () -> Boolean) = waitUntil(10_000) { waitForIdle(); done() }

/** Waits for a custom tab on the stand-in's checkout page. */
internal fun ComposeTestRule.waitForCheckout(url: String) = waitFor {
    // nextStartedActivity is consumed on each read; with none started, data.toString() gives
    // "null" and polling goes on.
    shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity?.data.toString() == "$url/billing"
}

@RunWith(AndroidJUnit4::class)
class FriendsTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val app = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null
    @After fun close() { scenario?.close() }

    private fun send(email: String, toast: String) {
        app.onNodeWithText("Email").performTextInput(email)
        // Sending is confirmed by the toast text, which differs for an unknown email and a sent
        // request.
        app.press("Send")
        app.waitFor { ShadowToast.getTextOfLatestToast() == toast }
    }

    @Test
    fun sendRequestByEmail() {
        user("Bob"); user("Ann")
        scenario = app.openFriends()
        // Send starts disabled while the email field is empty.
        app.onNode(hasText("Send") and hasClickAction()).assertIsNotEnabled()
        send("nobody@example.com", "No user with that email.")
        send("bob@example.com", "Request sent")
        app.waitForText("Sent (1)")
        app.onNodeWithText("bob@example.com").assertExists()
    }

    @Test
    fun incomingRequestAcceptedOrRejected() {
        val ann = user("Ann"); val bob = user("Bob"); val cy = user("Cy")
        // Bob and Cy each leave a pending request to Ann, and Ann is signed in afterwards.
        befriend(bob, ann, false); befriend(cy, ann, false)
        scenario = app.openFriends()
        app.waitForText("Requests (2)")
        // Accepting the first row then rejecting the remaining one leaves Bob as the only friend
        // and Cy gone.
        app.onAllNodes(hasText("Accept") and hasClickAction())[0].performClick()
        app.waitForText("Friends (1)")
        app.tap("Reject")
        app.waitForNoText("Requests (1)")
        app.onNodeWithText("bob@example.com").assertExists()
        app.onNodeWithText("Cy").assertDoesNotExist()
    }

    @Test
    fun removeEndsFriendshipAndWithdrawsRequest() {
        val bob = user("Bob"); val cy = user("Cy"); val ann = user("Ann")
        befriend(bob, ann)
        // Ann also has a pending sent request to Cy.
        runBlocking { repo().sendFriendRequest(cy) }
        scenario = app.openFriends()
        app.waitForText("Sent (1)")
        // Removing Bob leaves Ann with no friends, so the create-group hint appears; Cancel then
        // withdraws the request to Cy.
        app.tap("Remove")
        app.waitForText("Add a friend to create a group.")
        app.tap("Cancel")
        app.waitForNoText("Sent (1)")
        app.onNodeWithText("Bob").assertDoesNotExist()
        app.onNodeWithText("New group").assertIsNotEnabled()
    }

    private fun newGroup(ann: String) {
        befriend(user("Bob"), ann)
        scenario = app.openFriends()
        app.tap("New group")
        app.onNodeWithText("Group name").performTextInput("Movie night")
        // Bob is the only friend, so his checkbox is the only toggle in the dialog.
        app.onNode(isToggleable()).performClick()
        app.press("Create")
    }

    @Test
    fun freeUserGroupOffersUpgrade() {
        // On the free plan, creating a group shows the Pro prompt instead.
        newGroup(user("Ann"))
        app.waitForText("Group matching is a Pro feature.")
        app.press("Upgrade")
        app.waitForCheckout(stub.server.url)
    }

    @Test
    fun proOwnerCreatesRenamesAndDeletesGroup() {
        val ann = user("Ann")
        stub.server.setPlan(ann, "pro")
        newGroup(ann)
        app.waitForText("Groups (1)")
        // The group row is found by its member list before its Rename button is tapped.
        app.show(hasText("Ann, Bob"))
        app.tap("Rename")
        app.onNodeWithText("Group name").performTextReplacement("Film club")
        app.press("Save")
        app.waitForText("Film club")
        app.tap("Delete")
        app.waitForText("No groups yet.")
    }
}
