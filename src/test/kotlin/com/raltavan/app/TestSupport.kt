package com.raltavan.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.raltavan.app.data.Repository
import kotlinx.coroutines.runBlocking

const val PASSWORD = "password123"

/** The app's own repository, as the running app holds it. */
fun repo(): Repository = ApplicationProvider.getApplicationContext<RaltaVanApp>().container.repository

/** Signs [name] up (email "<name>@example.com") and leaves them signed in, onboarded, with [watchlist] swiped. */
fun user(name: String, vararg watchlist: Int): String = runBlocking {
    val email = "${name.lowercase()}@example.com"
    repo().signUp(name, email, PASSWORD)
    repo().signIn(email, PASSWORD)
    watchlist.forEach { repo().swipe(it, "watchlist", if (it in TV) "tv" else "movie") }
    repo().session.setOnboarded(true)
    email
}

/** Catalogue ids (stubs/catalog.json) of the shows; the rest are movies. */
val TV = setOf(1003, 1005, 1007, 1010, 1013, 1016, 1018, 1021, 1023)

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000) =
    waitUntil(timeout) { onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForNoText(text: String, timeout: Long = 10_000) =
    waitUntil(timeout) { onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }

/** Launches the app as a user opens it; call after seeding the server. */
fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)
