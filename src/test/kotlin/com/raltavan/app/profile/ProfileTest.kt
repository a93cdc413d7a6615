/*
 * Exercises the profile tab and its settings screen against the stub server. The tests cover a
 * display name that outlives a restart, region and provider changes, a failed save, a late region
 * answer and sign-out. Each test builds its own user through the shared helpers. openProfile waits
 * for the Discover deck before tapping the tab, so the click lands on a loaded screen.
 */
package com.raltavan.app.profile

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raltavan.app.MainActivity
import com.raltavan.app.checkLateRegionAnswerIsDropped
import com.raltavan.app.launch
import com.raltavan.app.repo
import com.raltavan.app.ui.profile.SettingsViewModel
import com.raltavan.app.user
import com.raltavan.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import stubs.StubRule

@RunWith(AndroidJUnit4::class)
class ProfileTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val app = createEmptyComposeRule()

    /**
     * Requiring a click action skips plain text nodes that carry the same label.
     */
    private fun button(text: String) = app.onNode(hasText(text) and hasClickAction())
    private fun click(text: String) = button(text).performClick()

    /** Launches as the signed-in user and opens the profile tab. */
    private fun openProfile() = launch().also {
        app.waitForText("The Lantern Keeper")
        click("Profile")
        app.waitForText("Plan: Free")
    }

    /** Ann, with Streamly saved in the US, on the settings screen. */
    private fun openSettings(): ActivityScenario<MainActivity> {
        user("Ann")
        runBlocking { repo().savePreferences(listOf(1), "US") }
        return openProfile().also { click("Settings"); app.waitForText("Flickbox") }
    }

    @Test
    fun freePlanShownAndSavedNameSurvivesRestart() {
        user("Ann")
        openProfile().use {
            app.onNodeWithText("ann@example.com").assertExists()
            app.onNodeWithText("Display name").performTextReplacement("Annie Lee")
            click("Save name")
            app.waitForIdle()
            // waitForIdle lets the click's work finish before Robolectric's latest toast is read.
            assertEquals("Saved on this device", ShadowToast.getTextOfLatestToast())
        }
        // A second launch must still show the saved name, so the name has to be stored, not only
        // held on screen.
        openProfile().use { app.waitForText("Annie Lee") }
    }

    @Test
    fun settingsRegionReloadsAndSaveStoresChoicesOnServer() = openSettings().use {
        click("Region: United States")
        click("United Kingdom")
        // Picking the United Kingdom reloads the provider list: a GB tile appears and Flickbox,
        // shown for the US, is gone.
        app.waitForText("Moorland Play")
        app.onNodeWithText("Flickbox").assertDoesNotExist()
        click("Kestrel")
        click("Save")
        app.waitForText("Plan: Free")
        val prefs = runBlocking { repo().preferences() }
        // Provider 1, saved before the region change, stays ticked, and the ticked Kestrel adds
        // 10. Comparing the ids as a set ignores their order.
        assertEquals(setOf(1, 10) to "GB", prefs.provider_ids.toSet() to prefs.region)
    }

    @Test
    fun settingsKeepTheLastRegionsProvidersWhenAnEarlierFetchAnswersLate() {
        lateinit var vm: SettingsViewModel
        checkLateRegionAnswerIsDropped({ vm = SettingsViewModel(it); vm::setRegion }) {
            // The reader gives null while the view model is loading, so only settled region and
            // provider pairs are compared.
            vm.ui.takeUnless { it.loading }?.let { it.region to it.providers }
        }
    }

    @Test
    fun failedSaveKeepsSavedChoicesAndShowsError() {
        openSettings().use {
            app.onNodeWithText("Streamly").assertIsOn()
            click("CineVault")
            // Stopping the stub server makes the save fail to connect while the screen still shows
            // the unsaved tick.
            stub.server.stop()
            click("Save")
            app.waitForText("Failed to connect", substring = true)
            // Unticking the new tile is back at the saved choices, so there is nothing left to save.
            click("CineVault")
            button("Save").assertIsNotEnabled()
        }
    }

    @Test
    fun signOutReturnsToSignInAndClearsSession() {
        user("Ann")
        openProfile().use {
            button("Sign out").performScrollTo().performClick()
            app.waitForText("Don't have an account? Sign up")
            // Once the sign-in screen shows, the session must hold no userId.
            assertNull(repo().session.state.value.userId)
        }
    }
}
