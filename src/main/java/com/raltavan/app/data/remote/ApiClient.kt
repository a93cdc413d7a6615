/*
 * Wraps the server's HTTP endpoints as suspend functions, each building either a GET with query
 * parameters or a POST with a JSON body, running it through one shared executor on the IO
 * dispatcher and decoding the reply into a model type. Every failure from execute or decode
 * surfaces as ApiException. Transport errors carry status 0. Non-success responses carry the HTTP
 * status and the server's message. A body that does not match the expected type becomes 502. Most
 * calls pass the session token as a query parameter or a body field rather than a header, and
 * exportUrl only builds a URL without sending anything.
 */
package com.raltavan.app.data.remote

import com.raltavan.app.data.model.DiscoverFilters
import com.raltavan.app.data.model.DiscoverResponse
import com.raltavan.app.data.model.FriendMatchesResponse
import com.raltavan.app.data.model.FriendsResponse
import com.raltavan.app.data.model.GroupMatchesResponse
import com.raltavan.app.data.model.GroupsResponse
import com.raltavan.app.data.model.MoviesResponse
import com.raltavan.app.data.model.OkResponse
import com.raltavan.app.data.model.PickResponse
import com.raltavan.app.data.model.PlayVerifyResponse
import com.raltavan.app.data.model.ProvidersResponse
import com.raltavan.app.data.model.SessionResponse
import com.raltavan.app.data.model.SignInResponse
import com.raltavan.app.data.model.SubscriptionInfo
import com.raltavan.app.data.model.SwipeResponse
import com.raltavan.app.data.model.UrlResponse
import com.raltavan.app.data.model.UserPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Keeps no state beyond the injected client and Json. The public json instance is the same one
 * used to encode DiscoverFilters in saveFilters, so its configuration affects both requests and
 * responses.
 */
class ApiClient(
    private val client: OkHttpClient,
    val json: Json,
) {
    companion object {
        /**
         * getRequest, postRequest and exportUrl all prefix this to their paths, so every path
         * passed in must start with a slash.
         */
        const val BASE = "https://movie-matcher.example"
        private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()
    }

    /**
     * Reads the whole body before checking the status, so parseError can still see the server's
     * error payload. The use block closes the response on every path, and a missing body yields an
     * empty string.
     */
    private suspend fun execute(request: Request): String = withContext(Dispatchers.IO) {
        try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw parseError(response.code, body)
                body
            }
        } catch (e: IOException) {
            // Status 0 lets callers tell network failures apart from real HTTP statuses.
            throw ApiException(0, e.message ?: "Network error")
        }
    }

    /**
     * Builds the exception from a JSON error body, and falls back to a generic message when the
     * body is empty, not JSON, or not an object. For example, 404 with {"error":"x"} gives message
     * "x" and code "x". 400 with {"message":"m","code":"c"} gives "m" and "c". A 500 with an HTML
     * page gives "Request failed (500)" and no code.
     */
    private fun parseError(status: Int, body: String): ApiException {
        val parsed = runCatching {
            val obj = json.parseToJsonElement(body).jsonObject
            val error = (obj["error"] as? JsonPrimitive)?.contentOrNull
            val message = (obj["message"] as? JsonPrimitive)?.contentOrNull
            // When the server sends no separate code field, error doubles as the machine-readable
            // code.
            val code = (obj["code"] as? JsonPrimitive)?.contentOrNull ?: error
            val finalMessage = message ?: error ?: "Request failed ($status)"
            ApiException(status, finalMessage, code)
        }.getOrNull()
        return parsed ?: ApiException(status, "Request failed ($status)")
    }

    /**
     * Null or empty values are skipped, so optional parameters such as a null region are simply
     * left out of the URL. The builder percent-encodes keys and values.
     */
    private fun getRequest(path: String, query: Map<String, String?> = emptyMap()): Request {
        val builder = "$BASE$path".toHttpUrl().newBuilder()
        query.forEach { (k, v) -> if (!v.isNullOrEmpty()) builder.addQueryParameter(k, v) }
        return Request.Builder().url(builder.build()).get().build()
    }

    /**
     * The body is serialized with the shared json instance and sent with the UTF-8 JSON media
     * type.
     */
    private fun postRequest(path: String, body: JsonObject): Request {
        val media = json.encodeToString(JsonObject.serializer(), body).toRequestBody(JSON_MEDIA)
        return Request.Builder().url("$BASE$path").post(media).build()
    }

    /**
     * Reified so each caller's declared return type picks the serializer. Only
     * SerializationException is converted to ApiException, with status 502 as a fixed marker for a
     * malformed reply.
     */
    private inline fun <reified T> decode(body: String): T = try {
        json.decodeFromString<T>(body)
    } catch (e: SerializationException) {
        throw ApiException(502, "Unexpected response from the server. Please try again.")
    }

    // --- Auth ---
    suspend fun signInEmail(email: String, password: String): SignInResponse {
        val body = buildJsonObject { put("email", email); put("password", password) }
        return decode(execute(postRequest("/api/auth/sign-in/email", body)))
    }

    suspend fun signUpEmail(name: String, email: String, password: String): SignInResponse {
        val body = buildJsonObject { put("name", name); put("email", email); put("password", password) }
        return decode(execute(postRequest("/api/auth/sign-up/email", body)))
    }

    /**
     * A successful but empty or literal null body means there is no session. Any decode failure
     * also returns null, because runCatching swallows the ApiException from decode. HTTP and
     * network errors from execute still throw.
     */
    suspend fun getSession(): SessionResponse? {
        val raw = execute(getRequest("/api/auth/get-session")).trim()
        if (raw.isEmpty() || raw == "null") return null
        return runCatching { decode<SessionResponse>(raw) }.getOrNull()
    }

    suspend fun signOut() {
        // Sends an empty JSON object and discards the reply, so only errors reach the caller.
        execute(postRequest("/api/auth/sign-out", buildJsonObject { }))
    }

    // --- Data ---
    suspend fun discover(token: String, page: Int, params: Map<String, String?>): DiscoverResponse {
        // Copies params so the caller's map is not changed. Because token and page are written
        // afterwards, any "token" or "page" entry in params is overwritten. For example, params
        // containing "page"="9" with page 2 sends page=2.
        val query = HashMap<String, String?>(params)
        query["token"] = token
        query["page"] = page.toString()
        return decode(execute(getRequest("/api/discover", query)))
    }

    suspend fun search(token: String, query: String, region: String? = null): MoviesResponse {
        // A null region is dropped by getRequest, which leaves the choice of region to the server.
        return decode(execute(getRequest("/api/search", mapOf("token" to token, "query" to query, "region" to region))))
    }

    suspend fun getLiked(token: String, region: String = "US"): MoviesResponse {
        return decode(execute(getRequest("/api/liked", mapOf("token" to token, "region" to region))))
    }

    /**
     * skip is sent as text, for example skip 3 becomes "skip=3". A null mediaType is omitted,
     * while region always defaults to "US".
     */
    suspend fun getPick(token: String, skip: Int, mediaType: String? = null, region: String = "US"): PickResponse {
        return decode(execute(getRequest("/api/pick", mapOf("token" to token, "skip" to skip.toString(), "media_type" to mediaType, "region" to region))))
    }

    suspend fun swipe(token: String, mediaId: Int, action: String, mediaType: String): SwipeResponse {
        val body = buildJsonObject {
            // media_id goes out as a JSON number, while action and media_type are passed through
            // as given.
            put("token", token); put("media_id", mediaId); put("media_type", mediaType); put("action", action)
        }
        return decode(execute(postRequest("/api/swipe", body)))
    }

    suspend fun undoSwipe(token: String, mediaId: Int, mediaType: String): OkResponse {
        val body = buildJsonObject { put("token", token); put("media_id", mediaId); put("media_type", mediaType) }
        return decode(execute(postRequest("/api/swipe/undo", body)))
    }

    suspend fun getPreferences(token: String): UserPreferences =
        decode(execute(getRequest("/api/preferences", mapOf("token" to token))))

    /**
     * Posts to the same path as saveFilters but with provider_ids and region fields instead of
     * filters. An empty providerIds list is sent as an empty JSON array, not omitted.
     */
    suspend fun savePreferences(token: String, providerIds: List<Int>, region: String): OkResponse {
        val body = buildJsonObject {
            put("token", token)
            putJsonArray("provider_ids") { providerIds.forEach { add(JsonPrimitive(it)) } }
            put("region", region)
        }
        return decode(execute(postRequest("/api/preferences", body)))
    }

    suspend fun saveFilters(token: String, filters: DiscoverFilters): OkResponse {
        val body = buildJsonObject {
            put("token", token)
            // Embeds the filters as a nested JSON object rather than a string, using the shared
            // json configuration.
            put("filters", json.encodeToJsonElement(DiscoverFilters.serializer(), filters))
        }
        return decode(execute(postRequest("/api/preferences", body)))
    }

    suspend fun getProviders(region: String = "US"): ProvidersResponse =
        decode(execute(getRequest("/api/providers", mapOf("region" to region))))

    // --- Friends & Groups ---
    suspend fun getFriends(token: String): FriendsResponse =
        decode(execute(getRequest("/api/friends", mapOf("token" to token))))

    suspend fun sendFriendRequest(token: String, email: String): OkResponse {
        val body = buildJsonObject { put("token", token); put("email", email) }
        return decode(execute(postRequest("/api/friends/request", body)))
    }

    suspend fun respondFriendRequest(token: String, friendshipId: String, action: String): OkResponse {
        val body = buildJsonObject { put("token", token); put("friendshipId", friendshipId); put("action", action) }
        return decode(execute(postRequest("/api/friends/respond", body)))
    }

    suspend fun removeFriend(token: String, friendshipId: String): OkResponse {
        val body = buildJsonObject { put("token", token); put("friendshipId", friendshipId) }
        return decode(execute(postRequest("/api/friends/remove", body)))
    }

    suspend fun getFriendMatches(token: String, friendId: String): FriendMatchesResponse =
        decode(execute(getRequest("/api/friends/matches", mapOf("token" to token, "friendId" to friendId))))

    suspend fun getGroups(token: String): GroupsResponse =
        decode(execute(getRequest("/api/groups", mapOf("token" to token))))

    suspend fun createGroup(token: String, name: String, memberIds: List<String>): OkResponse {
        val body = buildJsonObject {
            put("token", token); put("name", name)
            // Member ids are sent as a JSON array of strings, in list order.
            putJsonArray("memberIds") { memberIds.forEach { add(JsonPrimitive(it)) } }
        }
        return decode(execute(postRequest("/api/groups", body)))
    }

    suspend fun updateGroup(token: String, groupId: String, name: String): OkResponse {
        val body = buildJsonObject { put("token", token); put("groupId", groupId); put("name", name) }
        return decode(execute(postRequest("/api/groups/update", body)))
    }

    suspend fun deleteGroup(token: String, groupId: String): OkResponse {
        val body = buildJsonObject { put("token", token); put("groupId", groupId) }
        return decode(execute(postRequest("/api/groups/delete", body)))
    }

    suspend fun updateGroupMember(token: String, groupId: String, userId: String, action: String): OkResponse {
        val body = buildJsonObject {
            put("token", token); put("groupId", groupId); put("userId", userId); put("action", action)
        }
        return decode(execute(postRequest("/api/groups/members", body)))
    }

    suspend fun getGroupMatches(token: String, groupId: String): GroupMatchesResponse =
        decode(execute(getRequest("/api/groups/matches", mapOf("token" to token, "groupId" to groupId))))

    // --- Subscription & export ---
    suspend fun getSubscription(token: String): SubscriptionInfo =
        decode(execute(getRequest("/api/subscription", mapOf("token" to token))))

    suspend fun createCheckout(token: String, returnPath: String? = null): UrlResponse {
        // When returnPath is null the key is left out of the body entirely instead of being sent
        // as JSON null.
        val body = buildJsonObject { put("token", token); returnPath?.let { put("returnPath", it) } }
        return decode(execute(postRequest("/api/checkout", body)))
    }

    suspend fun openBillingPortal(token: String): UrlResponse {
        val body = buildJsonObject { put("token", token) }
        return decode(execute(postRequest("/api/billing", body)))
    }

    /**
     * Sends the purchase and product identifiers unchanged for the server to check.
     */
    suspend fun verifyPlay(token: String, purchaseToken: String, productId: String): PlayVerifyResponse {
        val body = buildJsonObject { put("token", token); put("purchaseToken", purchaseToken); put("productId", productId) }
        return decode(execute(postRequest("/api/play/verify", body)))
    }

    /**
     * Makes no request. It only returns the absolute export URL with the token added as an encoded
     * query parameter, for the caller to open or download.
     */
    fun exportUrl(token: String): String =
        "$BASE/api/export".toHttpUrl().newBuilder().addQueryParameter("token", token).build().toString()
}
