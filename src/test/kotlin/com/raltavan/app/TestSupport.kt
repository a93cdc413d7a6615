package com.raltavan.app

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.raltavan.app.data.Repository
import com.raltavan.app.data.model.ProviderInfo
import com.raltavan.app.data.remote.ApiClient
import com.raltavan.app.di.AppContainer
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

const val PASSWORD = "password123"

/** The app's own repository, as the running app holds it. */
fun repo(): Repository = ApplicationProvider.getApplicationContext<RaltaVanApp>().container.repository

/**
 * Opens a view model with [open] (which hands back its setRegion) on the app's session, with GB's
 * providers fetch held, picks GB then US, lets GB answer last, and checks that US and its providers
 * stay shown. [shown] gives the region and providers, or null while they load.
 */
fun checkLateRegionAnswerIsDropped(open: (Repository) -> (String) -> Unit, shown: () -> Pair<String, List<ProviderInfo>>?) {
    user("Ann")
    val release = CountDownLatch(1)
    val base = System.getProperty(AppContainer.API_BASE_PROPERTY)!!.toHttpUrl()
    val client = OkHttpClient.Builder().addInterceptor { chain ->
        if (chain.request().url.queryParameter("region") == "GB") release.await()
        val url = chain.request().url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }.build()
    val setRegion = open(Repository(ApiClient(client, Json { ignoreUnknownKeys = true }), repo().session))
    idleUntil { shown() != null }
    val us = shown()
    setRegion("GB")
    setRegion("US")
    idleUntil { shown() != null }
    release.countDown()
    Thread.sleep(1000)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(us, shown())
}

/** Runs the main looper until [done] holds. */
private fun idleUntil(timeout: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeout
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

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
