/*
 * These tests cover Repository and ApiClient without the UI. One test runs calls no screen makes
 * against the StubRule server through repo(). The others point an ApiClient at a small local
 * HttpServer whose answer is set through reply just before each call. These check how responses
 * are mapped: HTTP error statuses and their bodies, malformed JSON, and an unreachable port become
 * ApiException fields. Empty or oddly shaped session bodies become null.
 */
package com.raltavan.app.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raltavan.app.PASSWORD
import com.raltavan.app.data.model.PlayVerifyResponse
import com.raltavan.app.data.remote.ApiClient
import com.raltavan.app.data.remote.ApiException
import com.raltavan.app.repo
import com.raltavan.app.user
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.StubRule
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(AndroidJUnit4::class)
class RepositoryTest {
    @get:Rule val stub = StubRule()

    /** A tiny server for bodies the stand-in never sends: it answers every call with [reply]. */
    private var reply = 200 to ""
    /**
     * Port 0 lets the OS choose a free port; a server is created for each test instance and
     * stopped in stop().
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The handler reads reply when each request arrives, so changing reply between calls
        // changes the next answer. A length of 0 sends the body chunked.
        createContext("/") { ex -> ex.sendResponseHeaders(reply.first, 0); ex.responseBody.use { it.write(reply.second.toByteArray()) } }
        start()
    }

    @After fun stop() = server.stop(0)

    /** An ApiClient sent to [port] on 127.0.0.1 the way AppContainer points it at the stand-in. */
    private fun api(port: Int = server.address.port) = ApiClient(OkHttpClient.Builder().addInterceptor { c ->
        c.proceed(c.request().newBuilder().url(c.request().url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build())
    }.build(), Json { ignoreUnknownKeys = true })

    /**
     * getSubscription is used only as some call to trigger the error mapping; its result is never
     * read.
     */
    private fun fails(status: Int, body: String, api: ApiClient = api()): ApiException {
        reply = status to body
        return assertThrows(ApiException::class.java) { runBlocking { api.getSubscription("u1") } }
    }

    /**
     * Comparing the three fields as one list means a failure shows status, message and code
     * together.
     */
    private fun ApiException.expect(status: Int, message: String, code: String?) =
        assertEquals(listOf(status, message, code), listOf(this.status, this.message, this.code))

    @Test
    fun callsNoScreenReachesWorkAgainstStandIn() = runBlocking<Unit> {
        val bob = user("Bob")
        val ann = user("Ann")
        val r = repo()
        assertEquals(listOf("The Lantern Keeper"), r.search("lantern").movies.map { it.title })
        r.sendFriendRequest(bob)
        r.signIn(bob, PASSWORD)
        // The token read after Bob signs in is used as his id when adding him to a group.
        val bobId = r.session.getToken()!!
        r.respondFriendRequest(r.friends().incoming.single().friendshipId, "accept")
        r.signIn(ann, PASSWORD)
        val annId = r.session.getToken()!!
        // Ann is moved to the pro plan before creating a group.
        stub.server.setPlan(ann, "pro")
        r.updateGroupMember(r.createGroup("Film club", emptyList()).groupId!!, bobId, "add")
        assertEquals(listOf("Ann", "Bob"), r.groups().groups.single().members.map { it.name })
        assertTrue(r.billingPortal().url.endsWith("/billing"))
        assertEquals(PlayVerifyResponse(ok = false, plan = "free"), r.verifyPlayPurchase("purchase", "pro_monthly"))
        // The export URL embeds Ann's current token as a query parameter.
        assertEquals("${ApiClient.BASE}/api/export?token=$annId", r.exportUrl())
        // OAuth: the session is stored; onboarded only once the server holds the user's providers.
        r.signOut()
        // OAuth login with no providers saved on the server leaves onboarded false.
        r.completeOauthLogin(bobId, "Bob", bob, null)
        assertEquals(SessionState(bobId, bob, "Bob", null, false), r.session.state.value)
        r.savePreferences(listOf(1), "US")
        // After providers are saved, the same login sets onboarded true and takes the new picture.
        r.completeOauthLogin(bobId, "Bob", bob, "pic")
        assertEquals(SessionState(bobId, bob, "Bob", "pic", true), r.session.state.value)
    }

    @Test
    fun httpErrorsCarryServerMessageAndCode() {
        user("Ann")
        assertThrows(ApiException::class.java) { runBlocking { repo().signIn("ann@example.com", "wrong") } }
            .expect(401, "Invalid email or password", "INVALID_EMAIL_OR_PASSWORD")
        // message wins over error for the text, and code is kept.
        fails(400, """{"message":"Bad date","error":"bad_request","code":"E1"}""").expect(400, "Bad date", "E1")
        // With only error present, it fills both message and code.
        fails(404, """{"error":"not_found"}""").expect(404, "not_found", "not_found")
        // A non-JSON error body falls back to a message with the status, and a null code.
        fails(500, "<html>Oops</html>").expect(500, "Request failed (500)", null)
    }

    @Test
    fun networkFailureMalformedBodyAndEmptySessions() = runBlocking {
        // ServerSocket(0) reserves a free port and closes it at once, so nothing listens there and
        // the call fails at the network level.
        assertTrue(fails(200, "", api(ServerSocket(0).use { it.localPort })).isNetwork)
        // A truncated JSON body under HTTP 200 is reported as status 502 with a generic message.
        fails(200, """{"plan":""").expect(502, "Unexpected response from the server. Please try again.", null)
        assertNull(repo().api.getSession()) // the stand-in answers null
        // Both an empty body and a user given as a plain string yield a null session, not an
        // exception.
        for (body in listOf("", """{"user":"u1"}""")) {
            reply = 200 to body
            assertNull(api().getSession())
        }
        reply = 200 to """{"user":{"id":"u1"}}"""
        assertEquals("u1", api().getSession()!!.user!!.id)
    }
}
