/*
 * These are Robolectric UI tests for sign-up, sign-in, their error messages and onboarding. A
 * StubRule server starts before the empty compose rule. Each test seeds users, preferences or
 * session through the shared repository, then launches MainActivity and drives it by visible text.
 * Finally it checks the stored session or preferences. The two onboarding tests share onboard,
 * which resets onboarding for a fresh user before picking a region and tiles. The late-answer test
 * instead builds an OnboardingViewModel directly and hands it to checkLateRegionAnswerIsDropped.
 */
package com.raltavan.app.auth

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raltavan.app.PASSWORD
import com.raltavan.app.checkLateRegionAnswerIsDropped
import com.raltavan.app.launch
import com.raltavan.app.repo
import com.raltavan.app.ui.auth.OnboardingViewModel
import com.raltavan.app.user
import com.raltavan.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.StubRule

@RunWith(AndroidJUnit4::class)
class AuthTest {
    /**
     * Order 0 makes the stub rule the outer rule: the server is up before the compose rule starts
     * and stays up until after it finishes.
     */
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val app = createEmptyComposeRule()

    /**
     * Requiring a click action keeps the match off plain text that carries the same label.
     */
    private fun click(text: String) = app.onNode(hasText(text) and hasClickAction()).performClick()

    /**
     * Text replacement overwrites whatever the fields hold, so repeated calls in one test each
     * start from clean fields.
     */
    private fun signIn(email: String, password: String = PASSWORD) {
        app.onNodeWithText("Email").performTextReplacement(email)
        app.onNodeWithText("Password").performTextReplacement(password)
        click("Sign in")
    }

    /** Onboarding for a signed-in user who has not been through it: [pick] tiles, then [finish]. */
    private fun onboard(finish: String, vararg pick: String) {
        user("Ann")
        // user() marks the session onboarded, so this turns it back off to make launch show
        // onboarding.
        repo().session.setOnboarded(false)
        launch().use {
            app.waitForText("Flickbox")
            // The grid starts on the United States; after switching to the United Kingdom, a GB
            // provider must appear and the US-only Flickbox must be gone, proving the grid
            // reloaded.
            click("Region: United States")
            click("United Kingdom")
            app.waitForText("Moorland Play")
            app.onNodeWithText("Flickbox").assertDoesNotExist()
            pick.forEach(::click)
            click(finish)
            // The deck's first title appearing shows onboarding finished and the app moved on.
            app.waitForText("The Lantern Keeper")
        }
    }

    @Test
    fun signUpThenSignInMovesToOnboarding() = launch().use {
        app.onNodeWithText("Don't have an account? Sign up").performClick()
        app.onNodeWithText("Name").performTextInput("Ann")
        app.onNodeWithText("Email").performTextInput("ann@example.com")
        app.onNodeWithText("Password").performTextInput(PASSWORD)
        click("Create account")
        // A substring match is used because the confirmation text continues past these words.
        app.waitForText("Account created!", substring = true)
        // After sign-up the email field stays filled, so only the password is typed before signing
        // in.
        app.onNodeWithText("ann@example.com").assertExists()
        app.onNodeWithText("Password").performTextInput(PASSWORD)
        click("Sign in")
        app.waitForText("Where do you watch?")
        assertEquals("ann@example.com", repo().session.state.value.email)
    }

    @Test
    fun signInWithSavedProvidersSkipsOnboardingAndSurvivesRestart() {
        user("Ann")
        // Providers are saved first, then the session is cleared, so the user must sign in but has
        // nothing left to onboard.
        runBlocking { repo().savePreferences(listOf(1), "US"); repo().session.clear() }
        launch().use { signIn("ann@example.com"); app.waitForText("The Lantern Keeper") }
        // The second launch reaches the deck without signing in, showing that the session
        // persisted across the restart.
        launch().use { app.waitForText("The Lantern Keeper") }
    }

    @Test
    fun badInputWrongPasswordAndNoNetworkShowTheirMessages() {
        user("Bob")
        repo().session.clear()
        launch().use {
            signIn("bob.example.com")
            app.onNodeWithText("Enter a valid email address.").assertExists()
            signIn("bob@example.com", "short")
            app.onNodeWithText("Password must be at least 8 characters.").assertExists()
            signIn("bob@example.com", "wrongpass1")
            app.waitForText("Invalid email or password.")
            // With the server stopped, the next sign-in cannot connect, which must produce the
            // offline message and leave the user signed out.
            stub.server.stop()
            signIn("bob@example.com")
            app.waitForText("No internet connection. Check your network and try again.")
            assertFalse(repo().session.state.value.isLoggedIn)
        }
    }

    @Test
    fun onboardingGetStartedSavesRegionAndTiles() {
        // The label counts the two picked tiles; the saved result must be provider ids 1 and 7
        // with region GB.
        onboard("Get started (2)", "Streamly", "Moorland Play")
        val prefs = runBlocking { repo().preferences() }
        assertEquals(setOf(1, 7) to "GB", prefs.provider_ids.toSet() to prefs.region)
    }

    @Test
    fun onboardingKeepsTheLastRegionsProvidersWhenAnEarlierFetchAnswersLate() {
        lateinit var vm: OnboardingViewModel
        // The lambda keeps the view model and returns its setRegion; the second lambda yields null
        // while loading, otherwise the region and providers.
        checkLateRegionAnswerIsDropped({ vm = OnboardingViewModel(it); vm::setRegion }) {
            vm.ui.takeUnless { it.loading }?.let { it.region to it.providers }
        }
    }

    @Test
    fun onboardingSkipMovesOnWithoutSaving() {
        onboard("Skip for now", "Streamly")
        // Skipping must leave the saved provider list empty.
        assertEquals(emptyList<Int>(), runBlocking { repo().preferences() }.provider_ids)
    }
}
