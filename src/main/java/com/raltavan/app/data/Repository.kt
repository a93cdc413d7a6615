/*
 * Turns app actions into ApiClient calls and keeps SessionStore in step with sign-in and sign-out.
 * Most calls first ask token() for the stored id, so a signed-out user gets an ApiException with
 * code 401 before the client is reached. Sign-in, sign-up, sign-out, OAuth completion and
 * providers() do not ask for it. Both sign-in paths save the user to the session first and then
 * try to mark onboarding done from the server's saved provider list.
 */
package com.raltavan.app.data

import com.raltavan.app.data.model.AuthUser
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
import com.raltavan.app.data.model.SignInResponse
import com.raltavan.app.data.model.SubscriptionInfo
import com.raltavan.app.data.model.SwipeResponse
import com.raltavan.app.data.model.UrlResponse
import com.raltavan.app.data.model.UserPreferences
import com.raltavan.app.data.remote.ApiClient
import com.raltavan.app.data.remote.ApiException

/**
 * Wraps [ApiClient] calls; authenticated calls pass the stored user id
 * as the token.
 */
class Repository(
    val api: ApiClient,
    val session: SessionStore,
) {
    /**
     * Reads the id from the session's in-memory state. A null id throws a 401 ApiException, so
     * callers can handle "not signed in" the same way as a server rejection.
     */
    private fun token(): String =
        session.getToken() ?: throw ApiException(401, "You're not signed in.")

    // ─── Auth ──────────────────────────────────────────────────────────────
    suspend fun signIn(email: String, password: String): AuthUser {
        // Only the email is trimmed; the password is sent exactly as typed.
        val resp = api.signInEmail(email.trim(), password)
        // If the sign-in reply has no user, a second getSession() call is tried. It fails with 500
        // only when both give nothing, and in that case nothing is saved to the session.
        val user = resp.user ?: api.getSession()?.user
            ?: throw ApiException(500, "Sign in succeeded but no user was returned.")
        session.saveUser(user.id, user.email, user.name, user.image)
        // Restore onboarding state from the server so a returning user isn't
        // sent through onboarding again.
        runCatching {
            // Passes user.id directly. runCatching swallows any exception here, including a
            // network error. onboarded can only be raised to true here, never cleared.
            val prefs = api.getPreferences(user.id)
            if (prefs.provider_ids.isNotEmpty()) session.setOnboarded(true)
        }
        return user
    }

    suspend fun signUp(name: String, email: String, password: String): SignInResponse =
        api.signUpEmail(name.trim().ifEmpty { email.substringBefore("@") }, email.trim(), password)

    suspend fun signOut() {
        // Any failure of the server sign-out is ignored, so the local session is cleared whether
        // or not that call succeeds.
        runCatching { api.signOut() }
        session.clear()
    }

    /**
     * Stores the user returned by an OAuth sign-in, then tries to pull the
     * user's preferences to decide whether they still need onboarding.
     */
    suspend fun completeOauthLogin(uid: String, name: String?, email: String?, image: String?) {
        session.saveUser(uid, email, name, image)
        // Errors from this lookup are swallowed. The user stays saved, and onboarded keeps
        // whatever value was already stored.
        runCatching {
            val prefs = api.getPreferences(uid)
            if (prefs.provider_ids.isNotEmpty()) session.setOnboarded(true)
        }
    }

    // ─── Discover ──────────────────────────────────────────────────────────
    suspend fun discover(page: Int, params: Map<String, String?>): DiscoverResponse =
        api.discover(token(), page, params)

    /**
     * A null region is passed to the client unchanged, while liked, pick and providers default to
     * "US".
     */
    suspend fun search(query: String, region: String? = null): MoviesResponse =
        api.search(token(), query, region)

    suspend fun liked(region: String = "US"): MoviesResponse = api.getLiked(token(), region)

    suspend fun pick(skip: Int, mediaType: String? = null, region: String = "US"): PickResponse =
        api.getPick(token(), skip, mediaType, region)

    // ─── Swipes ────────────────────────────────────────────────────────────
    suspend fun swipe(mediaId: Int, action: String, mediaType: String): SwipeResponse =
        api.swipe(token(), mediaId, action, mediaType)

    suspend fun undoSwipe(mediaId: Int, mediaType: String): OkResponse =
        api.undoSwipe(token(), mediaId, mediaType)

    // ─── Preferences / filters ─────────────────────────────────────────────
    suspend fun preferences(): UserPreferences = api.getPreferences(token())
    suspend fun savePreferences(providerIds: List<Int>, region: String) =
        api.savePreferences(token(), providerIds, region)
    suspend fun saveFilters(filters: DiscoverFilters) = api.saveFilters(token(), filters)
    /**
     * Sends no token, so it works before any session is stored and never throws the local 401.
     */
    suspend fun providers(region: String = "US"): ProvidersResponse = api.getProviders(region)

    // ─── Friends ───────────────────────────────────────────────────────────
    suspend fun friends(): FriendsResponse = api.getFriends(token())
    suspend fun sendFriendRequest(email: String) = api.sendFriendRequest(token(), email)
    suspend fun respondFriendRequest(friendshipId: String, action: String) =
        api.respondFriendRequest(token(), friendshipId, action)
    suspend fun removeFriend(friendshipId: String) = api.removeFriend(token(), friendshipId)
    suspend fun friendMatches(friendId: String): FriendMatchesResponse =
        api.getFriendMatches(token(), friendId)

    // ─── Groups ────────────────────────────────────────────────────────────
    suspend fun groups(): GroupsResponse = api.getGroups(token())
    suspend fun createGroup(name: String, memberIds: List<String>) =
        api.createGroup(token(), name, memberIds)
    suspend fun updateGroup(groupId: String, name: String) =
        api.updateGroup(token(), groupId, name)
    suspend fun deleteGroup(groupId: String) = api.deleteGroup(token(), groupId)
    suspend fun updateGroupMember(groupId: String, userId: String, action: String) =
        api.updateGroupMember(token(), groupId, userId, action)
    suspend fun groupMatches(groupId: String): GroupMatchesResponse =
        api.getGroupMatches(token(), groupId)

    // ─── Subscription ──────────────────────────────────────────────────────
    suspend fun subscription(): SubscriptionInfo = api.getSubscription(token())
    suspend fun checkout(returnPath: String = "/app"): UrlResponse =
        api.createCheckout(token(), returnPath)
    suspend fun billingPortal(): UrlResponse = api.openBillingPortal(token())
    suspend fun verifyPlayPurchase(purchaseToken: String, productId: String): PlayVerifyResponse =
        api.verifyPlay(token(), purchaseToken, productId)

    /**
     * Does not suspend; it builds a URL from the token and still throws the 401 ApiException when
     * no id is stored.
     */
    fun exportUrl(): String = api.exportUrl(token())
}
