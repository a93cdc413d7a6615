// Stand-in for the app's HTTP API (ApiClient), used by the tests and the start; not part of the app.
// It keeps everything in memory per instance and serves the titles and providers in catalog.json.
package stubs

import com.raltavan.app.data.model.AuthUser
import com.raltavan.app.data.model.DiscoverFilters
import com.raltavan.app.data.model.DiscoverResponse
import com.raltavan.app.data.model.FriendInfo
import com.raltavan.app.data.model.FriendMatchInfo
import com.raltavan.app.data.model.FriendMatchesResponse
import com.raltavan.app.data.model.FriendsResponse
import com.raltavan.app.data.model.GroupInfo
import com.raltavan.app.data.model.GroupMatchInfo
import com.raltavan.app.data.model.GroupMatchesResponse
import com.raltavan.app.data.model.GroupMemberInfo
import com.raltavan.app.data.model.GroupsResponse
import com.raltavan.app.data.model.MatchUser
import com.raltavan.app.data.model.Media
import com.raltavan.app.data.model.MovieStreaming
import com.raltavan.app.data.model.MoviesResponse
import com.raltavan.app.data.model.OkResponse
import com.raltavan.app.data.model.PickResponse
import com.raltavan.app.data.model.PlayVerifyResponse
import com.raltavan.app.data.model.ProviderInfo
import com.raltavan.app.data.model.ProvidersResponse
import com.raltavan.app.data.model.SignInResponse
import com.raltavan.app.data.model.StreamingProvider
import com.raltavan.app.data.model.SubscriptionInfo
import com.raltavan.app.data.model.SwipeResponse
import com.raltavan.app.data.model.UrlResponse
import com.raltavan.app.data.model.UserPreferences
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant

private const val PAGE_SIZE = 6
private const val FREE_FRIEND_LIMIT = 3
private const val FREE_MATCH_LIMIT = 3

/** An error answered as {"error": message, "code": code}. */
private class StubError(val status: Int, message: String, val code: String? = null) : Exception(message)

private class User(val id: String, val name: String, val email: String, val password: String) {
    var plan = "free"
    var providerIds: List<Int> = emptyList()
    var region = "US"
    var filters: DiscoverFilters? = null

    /** Swiped before the current deck's first page; later pages leave out only these, so they don't shift. */
    var swipedBeforeDeck: Set<String> = emptySet()

    /** Keyed by Media.key; insertion order is swipe order, since a new swipe is re-inserted. */
    val swipes = LinkedHashMap<String, String>()

    fun watchlist(): Set<String> = swipes.filterValues { it == "watchlist" }.keys
}

private class Friendship(val id: String, val requester: String, val addressee: String, var accepted: Boolean = false)

private class Group(val id: String, var name: String, val ownerId: String, val members: MutableList<String>, val createdAt: String)

private class Title(val media: Media, val providers: Map<String, List<Int>>)

class StubServer(private val port: Int = 0) {
    private val json = Json { encodeDefaults = true; explicitNulls = false; ignoreUnknownKeys = true }
    private var server: HttpServer? = null

    private val providers: Map<String, List<ProviderInfo>>
    private val titles: List<Title>

    private val users = LinkedHashMap<String, User>()
    private val friendships = LinkedHashMap<String, Friendship>()
    private val groups = LinkedHashMap<String, Group>()
    private val counters = HashMap<String, Int>()

    init {
        val text = StubServer::class.java.getResourceAsStream("/catalog.json")!!.use { it.readBytes().decodeToString() }
        val root = json.parseToJsonElement(text).jsonObject
        providers = root.getValue("providers").jsonObject.mapValues { (_, list) ->
            json.decodeFromJsonElement<List<ProviderInfo>>(list)
        }
        titles = root.getValue("titles").jsonArray.map { el ->
            val obj = el.jsonObject
            val ids = obj["providers"]?.jsonObject?.mapValues { (_, v) -> v.jsonArray.map { it.jsonPrimitive.int } }
            Title(json.decodeFromJsonElement<Media>(JsonObject(obj - "providers")), ids.orEmpty())
        }
    }

    val url: String get() = "http://127.0.0.1:${server!!.address.port}"

    fun start(): StubServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Test-only: the way a user becomes Pro, since the billing stand-in never takes payment. */
    @Synchronized
    fun setPlan(email: String, plan: String) {
        (userByEmail(email) ?: error("No user $email")).plan = plan
    }

    // ─── Plumbing ──────────────────────────────────────────────────────────

    @Synchronized
    private fun handle(ex: HttpExchange) {
        var status = 200
        var type = "application/json; charset=utf-8"
        val body = try {
            val path = ex.requestURI.path
            val query = parseQuery(ex.requestURI.rawQuery)
            val raw = ex.requestBody.readBytes().decodeToString()
            if (ex.requestMethod == "GET" && path == "/billing") {
                type = "text/html; charset=utf-8"
                "<!doctype html><html><body><h1>Billing</h1>" +
                    "<p>Payment is not available here: this is a stand-in server.</p></body></html>"
            } else {
                val bodyJson = if (raw.isBlank()) JsonObject(emptyMap()) else runCatching {
                    json.parseToJsonElement(raw).jsonObject
                }.getOrElse { throw StubError(400, "Invalid JSON body.") }
                route("${ex.requestMethod} $path", Params(query, bodyJson))
            }
        } catch (e: StubError) {
            status = e.status
            json.encodeToString(JsonObject.serializer(), buildJsonObject {
                put("error", e.message)
                e.code?.let { put("code", it) }
            })
        }
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { part ->
            val (k, v) = (part.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }

    /** Query parameters for GET, JSON body fields for POST; both are looked up by name. */
    private class Params(val query: Map<String, String>, val body: JsonObject) {
        operator fun get(name: String): String? =
            query[name] ?: (body[name] as? JsonPrimitive)?.contentOrNull

        fun strings(name: String): List<String> =
            (body[name] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()
    }

    private inline fun <reified T> enc(value: T): String = json.encodeToString(value)

    /** Ids count per kind: u1, u2, ... for users, f1, ... for friendships, g1, ... for groups. */
    private fun newId(prefix: String) = "$prefix${counters.merge(prefix, 1, Int::plus)}"

    private fun userByEmail(email: String) = users.values.find { it.email.equals(email.trim(), ignoreCase = true) }

    private fun auth(p: Params): User = p["token"]?.let { users[it] } ?: throw StubError(401, "Unauthorized")

    private fun required(p: Params, name: String): String =
        p[name]?.takeIf { it.isNotBlank() } ?: throw StubError(400, "Missing $name.")

    private fun route(call: String, p: Params): String = when (call) {
        "POST /api/auth/sign-up/email" -> signUp(p)
        "POST /api/auth/sign-in/email" -> signIn(p)
        // Sessions here are carried by the token alone, so there is never a cookie session.
        "GET /api/auth/get-session" -> "null"
        "POST /api/auth/sign-out" -> enc(OkResponse(ok = true))
        "GET /api/discover" -> discover(auth(p), p)
        "GET /api/search" -> search(auth(p), p)
        "GET /api/liked" -> liked(auth(p), p)
        "GET /api/pick" -> pick(auth(p), p)
        "POST /api/swipe" -> swipe(auth(p), p)
        "POST /api/swipe/undo" -> undoSwipe(auth(p), p)
        "GET /api/preferences" -> auth(p).let { enc(UserPreferences(it.providerIds, it.region, it.filters)) }
        "POST /api/preferences" -> savePreferences(auth(p), p)
        "GET /api/providers" -> enc(ProvidersResponse(providers[p["region"] ?: "US"].orEmpty()))
        "GET /api/friends" -> friends(auth(p))
        "POST /api/friends/request" -> friendRequest(auth(p), p)
        "POST /api/friends/respond" -> friendRespond(auth(p), p)
        "POST /api/friends/remove" -> friendRemove(auth(p), p)
        "GET /api/friends/matches" -> friendMatches(auth(p), p)
        "GET /api/groups" -> auth(p).let { me -> enc(GroupsResponse(groups.values.filter { me.id in it.members }.map(::groupInfo))) }
        "POST /api/groups" -> createGroup(auth(p), p)
        "POST /api/groups/update" -> ownedGroup(auth(p), p).let { it.name = required(p, "name").trim(); enc(OkResponse(ok = true)) }
        "POST /api/groups/delete" -> ownedGroup(auth(p), p).let { groups.remove(it.id); enc(OkResponse(ok = true)) }
        "POST /api/groups/members" -> groupMember(auth(p), p)
        "GET /api/groups/matches" -> groupMatches(auth(p), p)
        "GET /api/subscription" -> auth(p).let {
            enc(SubscriptionInfo(plan = it.plan, provider = if (it.plan == "pro") "stripe" else null))
        }
        "POST /api/checkout", "POST /api/billing" -> auth(p).let { enc(UrlResponse("$url/billing")) }
        "POST /api/play/verify" -> auth(p).let { enc(PlayVerifyResponse(ok = false, plan = "free")) }
        "GET /api/export" -> export(auth(p))
        else -> throw StubError(404, "Not found")
    }

    // ─── Auth ──────────────────────────────────────────────────────────────

    private fun signUp(p: Params): String {
        val email = required(p, "email").trim()
        val password = required(p, "password")
        if (userByEmail(email) != null) throw StubError(409, "An account with that email already exists.", "USER_ALREADY_EXISTS")
        val user = User(newId("u"), p["name"]?.trim()?.ifEmpty { null } ?: email.substringBefore("@"), email, password)
        users[user.id] = user
        return enc(SignInResponse(token = user.id, user = authUser(user)))
    }

    private fun signIn(p: Params): String {
        val user = userByEmail(p["email"].orEmpty())?.takeIf { it.password == p["password"] }
            ?: throw StubError(401, "Invalid email or password", "INVALID_EMAIL_OR_PASSWORD")
        return enc(SignInResponse(token = user.id, user = authUser(user)))
    }

    private fun authUser(u: User) = AuthUser(id = u.id, email = u.email, name = u.name)

    // ─── Titles ────────────────────────────────────────────────────────────

    private fun best(m: Media): Double = m.imdb_rating ?: m.vote_average

    private fun title(key: String): Title? = titles.find { it.media.key == key }

    private fun providerIds(t: Title, region: String): List<Int> = t.providers[region].orEmpty()

    /** The catalogue entry as sent: streaming holds its providers in [region]. */
    private fun decorate(t: Title, region: String, swipeAction: String? = null): Media {
        val known = providers[region].orEmpty()
        val flatrate = providerIds(t, region).mapNotNull { id -> known.find { it.id == id } }
            .map { StreamingProvider(it.id, it.name, it.logo_url) }
        return t.media.copy(streaming = MovieStreaming(flatrate), swipeAction = swipeAction)
    }

    private fun discover(me: User, p: Params): String {
        val region = p["region"] ?: me.region
        val decade = p["decade"]?.take(4)?.toIntOrNull()
        val minRating = p["min_rating"]?.toDoubleOrNull()
        val minVotes = p["min_votes"]?.toIntOrNull()
        val origin = p["origin_country"]
        val unknownOrigin = p["include_unknown_origin"] == "true"
        // only_mine is on unless sent as "false", and only narrows once the user saved providers.
        val mine = if (p["only_mine"] != "false") me.providerIds.toSet() else emptySet()
        val page = (p["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        if (page == 1) me.swipedBeforeDeck = me.swipes.keys.toSet()
        var list = titles.filter { t ->
            val m = t.media
            val year = m.release_date.take(4).toIntOrNull()
            (p["media_type"] == null || m.media_type == p["media_type"]) &&
                (p["genre"] == null || m.genres.any { it.equals(p["genre"], ignoreCase = true) }) &&
                (decade == null || (year != null && year in decade..decade + 9)) &&
                (minRating == null || best(m) >= minRating) &&
                (minVotes == null || m.vote_count >= minVotes) &&
                (origin == null || origin in m.origin_country || (unknownOrigin && m.origin_country.isEmpty())) &&
                (p["rated"] == null || m.rated == p["rated"]) &&
                (mine.isEmpty() || providerIds(t, region).any { it in mine }) &&
                m.key !in me.swipedBeforeDeck
        }
        list = when (p["sort_by"]) {
            "rating" -> list.sortedByDescending { best(it.media) }
            "newest" -> list.sortedByDescending { it.media.release_date }
            else -> list // "popularity": catalogue order
        }
        val totalPages = maxOf(1, (list.size + PAGE_SIZE - 1) / PAGE_SIZE)
        val slice = list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { decorate(it, region) }
        return enc(DiscoverResponse(slice, page, totalPages))
    }

    private fun search(me: User, p: Params): String {
        val q = p["query"]?.trim().orEmpty()
        val region = p["region"] ?: me.region
        val found = if (q.isEmpty()) emptyList() else titles.filter { it.media.title.contains(q, ignoreCase = true) }
        return enc(MoviesResponse(found.map { decorate(it, region) }))
    }

    private fun liked(me: User, p: Params): String {
        val region = p["region"] ?: me.region
        val list = me.swipes.entries.reversed().mapNotNull { (key, action) -> title(key)?.let { decorate(it, region, action) } }
        return enc(MoviesResponse(list))
    }

    private fun pick(me: User, p: Params): String {
        val region = p["region"] ?: me.region
        val list = me.watchlist().mapNotNull(::title)
            .filter { p["media_type"] == null || it.media.media_type == p["media_type"] }
            .sortedByDescending { best(it.media) }
        if (list.isEmpty()) return enc(PickResponse(null, "Your watchlist is empty. Add titles from Discover first.", 0))
        val index = Math.floorMod(p["skip"]?.toIntOrNull() ?: 0, list.size)
        return enc(PickResponse(decorate(list[index], region), "Number ${index + 1} of ${list.size} on your watchlist by rating.", list.size))
    }

    // ─── Swipes and preferences ────────────────────────────────────────────

    private fun swipeKey(p: Params): String {
        val key = "${required(p, "media_type")}_${required(p, "media_id")}"
        if (title(key) == null) throw StubError(404, "Title not found.")
        return key
    }

    private fun swipe(me: User, p: Params): String {
        val key = swipeKey(p)
        val action = required(p, "action")
        if (action !in setOf("loved", "pass", "watchlist")) throw StubError(400, "Unknown action.")
        me.swipes.remove(key)
        me.swipes[key] = action
        if (action != "watchlist") return enc(SwipeResponse(ok = true))
        val media = title(key)!!.media
        val friends = acceptedFriends(me).filter { key in it.watchlist() }
            .map { MatchUser(it.id, it.name, it.email) }
        // A group of one would match every title, so only groups with others in them count.
        val groupMatches = groups.values
            .filter { me.id in it.members && it.members.size > 1 && it.members.all { id -> key in users.getValue(id).watchlist() } }
            .map { GroupMatchInfo(media.id, media.media_type, it.id, it.name, memberInfos(it)) }
        return enc(SwipeResponse(
            ok = true,
            match = if (friends.isEmpty()) null else FriendMatchInfo(media.id, media.media_type, friends),
            groupMatches = groupMatches.ifEmpty { null },
        ))
    }

    private fun undoSwipe(me: User, p: Params): String {
        me.swipes.remove(swipeKey(p))
        return enc(OkResponse(ok = true))
    }

    private fun savePreferences(me: User, p: Params): String {
        val filters = p.body["filters"]
        if (filters != null) {
            me.filters = json.decodeFromJsonElement<DiscoverFilters>(filters)
        } else {
            me.providerIds = (p.body["provider_ids"] as? JsonArray)?.map { it.jsonPrimitive.int }.orEmpty()
            me.region = p["region"]?.takeIf { it.isNotBlank() } ?: me.region
        }
        return enc(OkResponse(ok = true))
    }

    // ─── Friends ───────────────────────────────────────────────────────────

    private fun other(f: Friendship, me: User): User = users.getValue(if (f.requester == me.id) f.addressee else f.requester)

    private fun involving(me: User) = friendships.values.filter { it.requester == me.id || it.addressee == me.id }

    private fun acceptedFriends(me: User): List<User> = involving(me).filter { it.accepted }.map { other(it, me) }

    private fun friendInfo(f: Friendship, u: User) = FriendInfo(f.id, u.id, u.name, u.email)

    private fun friends(me: User): String {
        val mine = involving(me)
        return enc(FriendsResponse(
            friends = mine.filter { it.accepted }.map { friendInfo(it, other(it, me)) },
            incoming = mine.filter { !it.accepted && it.addressee == me.id }.map { friendInfo(it, other(it, me)) },
            outgoing = mine.filter { !it.accepted && it.requester == me.id }.map { friendInfo(it, other(it, me)) },
        ))
    }

    private fun friendRequest(me: User, p: Params): String {
        val email = required(p, "email")
        if (email.trim().equals(me.email, ignoreCase = true)) throw StubError(400, "You can't add yourself.")
        val target = userByEmail(email) ?: throw StubError(404, "No user with that email.")
        if (involving(me).any { other(it, me) == target }) {
            throw StubError(409, "You're already friends or a request is pending.")
        }
        val used = involving(me).count { it.accepted || it.requester == me.id }
        if (me.plan != "pro" && used >= FREE_FRIEND_LIMIT) {
            throw StubError(403, "Free accounts can have up to $FREE_FRIEND_LIMIT friends.", "upgrade_required")
        }
        val f = Friendship(newId("f"), me.id, target.id)
        friendships[f.id] = f
        return enc(OkResponse(ok = true))
    }

    private fun friendRespond(me: User, p: Params): String {
        val f = friendships[p["friendshipId"]]?.takeIf { !it.accepted && it.addressee == me.id }
            ?: throw StubError(404, "Friend request not found.")
        when (p["action"]) {
            "accept" -> f.accepted = true
            "reject" -> friendships.remove(f.id)
            else -> throw StubError(400, "Unknown action.")
        }
        return enc(OkResponse(ok = true))
    }

    private fun friendRemove(me: User, p: Params): String {
        val f = friendships[p["friendshipId"]]?.takeIf { it.requester == me.id || it.addressee == me.id }
            ?: throw StubError(404, "Friend not found.")
        friendships.remove(f.id)
        return enc(OkResponse(ok = true))
    }

    /** The titles on every one of [people]'s watchlists, in [me]'s watchlist order (latest first). */
    private fun sharedWatchlist(me: User, people: List<User>): List<Media> =
        me.watchlist().reversed().filter { key -> people.all { key in it.watchlist() } }
            .mapNotNull { title(it)?.let { t -> decorate(t, me.region) } }

    /** A free user sees the first few matches; limited says the list was cut. */
    private fun limit(me: User, all: List<Media>): Pair<List<Media>, Boolean> =
        if (me.plan != "pro" && all.size > FREE_MATCH_LIMIT) all.take(FREE_MATCH_LIMIT) to true else all to false

    private fun friendMatches(me: User, p: Params): String {
        val friendId = required(p, "friendId")
        val f = involving(me).find { it.accepted && other(it, me).id == friendId }
            ?: throw StubError(404, "Friend not found.")
        val friend = other(f, me)
        val all = sharedWatchlist(me, listOf(friend))
        val (movies, limited) = limit(me, all)
        return enc(FriendMatchesResponse(movies, friendInfo(f, friend), limited, all.size))
    }

    // ─── Groups ────────────────────────────────────────────────────────────

    private fun memberInfos(g: Group) = g.members.map { users.getValue(it) }.map { GroupMemberInfo(it.id, it.name, it.email) }

    private fun groupInfo(g: Group) = GroupInfo(g.id, g.name, g.ownerId, memberInfos(g), g.createdAt)

    private fun requireFriends(me: User, ids: List<String>) {
        val friendIds = acceptedFriends(me).map { it.id }.toSet()
        if (ids.any { it !in friendIds }) throw StubError(400, "Only friends can be added to a group.")
    }

    private fun createGroup(me: User, p: Params): String {
        if (me.plan != "pro") throw StubError(403, "Group matching is a Pro feature.", "upgrade_required")
        val name = required(p, "name").trim()
        val memberIds = p.strings("memberIds")
        requireFriends(me, memberIds)
        val g = Group(newId("g"), name, me.id, (listOf(me.id) + memberIds).distinct().toMutableList(), Instant.now().toString())
        groups[g.id] = g
        return enc(OkResponse(ok = true, groupId = g.id))
    }

    private fun ownedGroup(me: User, p: Params): Group {
        val g = groups[p["groupId"]]?.takeIf { me.id in it.members } ?: throw StubError(404, "Group not found.")
        if (g.ownerId != me.id) throw StubError(403, "Only the group owner can do that.")
        return g
    }

    private fun groupMember(me: User, p: Params): String {
        val g = ownedGroup(me, p)
        val userId = required(p, "userId")
        when (p["action"]) {
            "add" -> {
                requireFriends(me, listOf(userId))
                if (userId !in g.members) g.members += userId
            }
            "remove" -> {
                if (userId == g.ownerId) throw StubError(400, "The owner can't be removed from the group.")
                g.members.remove(userId)
            }
            else -> throw StubError(400, "Unknown action.")
        }
        return enc(OkResponse(ok = true))
    }

    private fun groupMatches(me: User, p: Params): String {
        val g = groups[p["groupId"]]?.takeIf { me.id in it.members } ?: throw StubError(404, "Group not found.")
        val all = sharedWatchlist(me, g.members.map { users.getValue(it) })
        val (movies, limited) = limit(me, all)
        return enc(GroupMatchesResponse(movies, groupInfo(g), limited, all.size))
    }

    // ─── Export ────────────────────────────────────────────────────────────

    private fun export(me: User): String = json.encodeToString(JsonObject.serializer(), buildJsonObject {
        put("user", json.encodeToJsonElement(authUser(me)))
        put("preferences", json.encodeToJsonElement(UserPreferences(me.providerIds, me.region, me.filters)))
        put("swipes", JsonArray(me.swipes.map { (key, action) ->
            buildJsonObject {
                put("media_type", key.substringBefore("_"))
                put("media_id", key.substringAfter("_").toInt())
                put("action", action)
            }
        }))
        put("friends", json.encodeToJsonElement(acceptedFriends(me).map { MatchUser(it.id, it.name, it.email) }))
    })
}
