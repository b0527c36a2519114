/*
 * Stands in for the Seuraksi backend (https://app.example): an in-memory server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a free port. It answers the request shapes that
 * SeuraksiApi sends (routes in BackendRoutes.kt) plus the media urls it hands out, and
 * does the work on its own state. Used by the start (AppStart) and the UI tests (AppHarness).
 */
package net.dalnerel.jamps.seuraksi.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** A user made directly on the server, with a session of its own. */
data class TestUser(val id: String, val email: String, val token: String, val refreshToken: String)

class BackendServer(
    internal val testPassword: String = "testisalasana",
    adminEmails: Set<String> = emptySet(),
) {
    /** Items per page of every paged list; small values let tests page. */
    @Volatile var pageSize = 20
    private val admins = adminEmails.map { it.lowercase() }.toSet()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    private var port = 0
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun start(): BackendServer {
        pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { handle(it) }
            executor = pool
            start()
        }
        port = http!!.address.port
        return this
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
        pool = null
    }

    fun createUser(email: String, displayName: String? = null): TestUser = synchronized(this) {
        val user = userFor(email)
        displayName?.let { user.name = it }
        val s = newSession(user)
        TestUser(user.id, user.email, s.getString("token"), s.getString("refreshToken"))
    }

    fun userId(email: String): String? = synchronized(this) { users.values.firstOrNull { it.email == email.trim().lowercase() }?.id }

    /** Every access token issued so far answers 401 from now on; refresh tokens stay valid. */
    fun expireAccessTokens() = synchronized(this) { sessions.values.forEach { it.expired = true } }

    fun lastMagicToken(email: String): String? = synchronized(this) { magic.entries.lastOrNull { it.value == email.trim().lowercase() }?.key }

    // ---- state ----
    internal class User(val id: String, val email: String) {
        var name = email.substringBefore('@')
        var bio = ""
        var birthYear: Int? = null
        var gender: String? = null
        var interests = listOf<String>()
        var city: String? = null
        var showOnline = true
        var seenAt = 0L
        val privacy = linkedMapOf("profileVisibility" to "public", "messagePermission" to "everyone",
            "friendRequestPermission" to "everyone", "groupInvitePermission" to "friends")
        val prefs = linkedMapOf("pushEnabled" to true, "messagesEnabled" to true, "socialEnabled" to true,
            "activitiesEnabled" to true, "remindersEnabled" to true, "moderationEnabled" to true)
        var dating = false
        var datingBio = ""
        var lookingFor = ""
        val devices = linkedMapOf<String, String>()
    }
    internal class Session(val userId: String, val refresh: String, var expired: Boolean = false)
    internal class Act(val id: String, val owner: String, val data: JSONObject) {
        var status = "open"
        val participants = linkedMapOf<String, String>()
        val title: String get() = data.getString("title")
    }
    internal class JoinReq(val id: String, val activityId: String, val userId: String, var status: String = "pending")
    internal class Invite(val id: String, val activityId: String, val userId: String, val createdAt: String, var status: String = "pending")
    internal class TimeOpt(val id: String, val activityId: String, val startsAt: String, var status: String = "open") {
        val votes = linkedMapOf<String, String>()
    }
    internal class Member(var role: String, val joinedAt: String)
    internal class Grp(val id: String, var owner: String, val data: JSONObject) {
        var voice = false
        val members = linkedMapOf<String, Member>()
        val bans = mutableSetOf<String>()
    }
    internal class Conv(val id: String, val subjectType: String, val subjectId: String, val direct: Set<String> = emptySet())
    internal class Msg(val id: String, val convId: String, val sender: String, val body: String, val createdAt: String, val imageId: String?) {
        val hiddenFor = mutableSetOf<String>()
    }
    internal class MsgReq(val id: String, val sender: String, val receiver: String, val intro: String, var status: String = "pending")
    internal class FriendReq(val id: String, val requester: String, val recipient: String, var status: String = "pending")
    internal class VoicePerm(val a: String, val b: String, val requestedBy: String, var status: String = "pending")
    internal class Signal(val id: String, val sender: String, val recipient: String, val kind: String, val payload: JSONObject)
    internal class Notif(val id: String, val userId: String, val type: String, val title: String, val body: String?,
                         val targetType: String?, val targetId: String?, val createdAt: String, var readAt: String? = null)
    internal class Feedback(val id: String, val activityId: String, val from: String, val to: String, val rating: Int, val note: String?)
    internal class NoShow(val id: String, val activityId: String, val reporter: String, val reported: String, val reason: String,
                          var status: String = "reported", var statement: String? = null)
    internal class Report(val id: String, val reporter: String, val targetType: String, val targetId: String, val reason: String,
                          val details: String?, var status: String = "open", var resolution: String? = null, var assignee: String? = null)
    internal class Blob(val owner: String, val mime: String, val bytes: ByteArray, val sortOrder: Int = 0)

    internal val users = linkedMapOf<String, User>()
    internal val sessions = hashMapOf<String, Session>()
    internal val magic = linkedMapOf<String, String>()
    internal val acts = linkedMapOf<String, Act>()
    internal val joinReqs = mutableListOf<JoinReq>()
    internal val invites = mutableListOf<Invite>()
    internal val timeOpts = mutableListOf<TimeOpt>()
    internal val groups = linkedMapOf<String, Grp>()
    internal val convs = linkedMapOf<String, Conv>()
    internal val msgs = mutableListOf<Msg>()
    internal val images = hashMapOf<String, Blob>()
    internal val photos = linkedMapOf<String, Blob>()
    internal val msgReqs = mutableListOf<MsgReq>()
    internal val friendReqs = mutableListOf<FriendReq>()
    internal val blocks = mutableSetOf<Pair<String, String>>()
    internal val voicePerms = mutableListOf<VoicePerm>()
    internal val signals = mutableListOf<Signal>()
    internal val notifs = mutableListOf<Notif>()
    internal val feedback = mutableListOf<Feedback>()
    internal val noShows = mutableListOf<NoShow>()
    internal val reports = mutableListOf<Report>()
    private var seq = 0
    private val random = SecureRandom()

    internal fun newId(prefix: String) = "$prefix${++seq}"
    internal fun now(): String = Instant.now().toString()
    internal fun randomToken(): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))

    internal fun userFor(email: String): User {
        val e = email.trim().lowercase()
        if (!e.contains('@')) throw Fail(400, "Sähköpostiosoite ei kelpaa")
        return users.values.firstOrNull { it.email == e } ?: User(newId("u"), e).also { users[it.id] = it }
    }

    internal fun newSession(user: User): JSONObject {
        val token = randomToken()
        val refresh = randomToken()
        sessions[token] = Session(user.id, refresh)
        return obj("token" to token, "refreshToken" to refresh, "user" to obj("id" to user.id, "email" to user.email))
    }

    internal fun isAdmin(u: User) = u.email in admins

    // ---- HTTP ----
    internal class Fail(val code: Int, message: String) : Exception(message)
    internal class Media(val mime: String, val bytes: ByteArray)
    internal class Route(val method: String, val parts: List<String>, val auth: Boolean, val handler: Call.() -> Any?)

    internal inner class Call(val query: Map<String, String>, val body: JSONObject, val params: Map<String, String>) {
        var caller: User? = null
        var token: String? = null
        val me: User get() = caller!!
        fun p(name: String) = params.getValue(name)
        fun str(key: String): String = body.optString(key).takeIf { body.has(key) && it.isNotBlank() }
            ?: throw Fail(400, "Kenttä $key puuttuu")
        fun opt(key: String): String? = if (body.isNull(key)) null else body.optString(key).ifBlank { null }
        fun page(key: String, items: List<JSONObject>, out: JSONObject = JSONObject()): JSONObject {
            val from = query["cursor"]?.let { it.toIntOrNull() ?: throw Fail(400, "Virheellinen cursor") } ?: 0
            out.put(key, JSONArray(items.drop(from).take(pageSize)))
            if (from + pageSize < items.size) out.put("nextCursor", (from + pageSize).toString())
            return out
        }
    }

    private val routes = mutableListOf<Route>()

    internal fun on(spec: String, auth: Boolean = true, handler: Call.() -> Any?) {
        val (method, path) = spec.split(" ")
        val full = if (path.startsWith("/seuraksi-health")) path else "/seuraksi-api/v1$path"
        routes += Route(method, full.trim('/').split('/'), auth, handler)
    }

    init {
        registerRoutes()
    }

    private fun handle(exchange: HttpExchange) {
        var code = 200
        var type = "application/json; charset=utf-8"
        val bytes: ByteArray = try {
            when (val result = synchronized(this) { dispatch(exchange) }) {
                is Media -> { type = result.mime; result.bytes }
                is JSONObject -> result.toString().toByteArray(Charsets.UTF_8)
                else -> "{}".toByteArray()
            }
        } catch (failure: Throwable) {
            code = when (failure) { is Fail -> failure.code; is JSONException, is IllegalArgumentException -> 400; else -> 500 }
            obj("error" to (failure.message ?: failure.toString())).toString().toByteArray(Charsets.UTF_8)
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.requestHeaders.getFirst("X-Request-Id")?.let { exchange.responseHeaders.add("X-Request-Id", it) }
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(exchange: HttpExchange): Any? {
        val parts = exchange.requestURI.rawPath.trim('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        for (route in routes) {
            if (route.method != exchange.requestMethod || route.parts.size != parts.size) continue
            val params = HashMap<String, String>()
            val matches = route.parts.indices.all { i ->
                val part = route.parts[i]
                if (part.startsWith("{")) { params[part.trim('{', '}')] = parts[i]; true } else part == parts[i]
            }
            if (!matches) continue
            val call = Call(query, if (text.isBlank()) JSONObject() else JSONObject(text), params)
            if (route.auth) {
                call.token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                val session = call.token?.let { sessions[it] }?.takeIf { !it.expired }
                call.caller = session?.let { users[it.userId] } ?: throw Fail(401, "Istunto ei kelpaa")
            }
            return route.handler(call)
        }
        throw Fail(404, "Tuntematon polku ${exchange.requestMethod} ${exchange.requestURI.rawPath}")
    }
}

/** A JSON object of the non-null pairs (the client reads a JSON null as the text "null"). */
internal fun obj(vararg pairs: Pair<String, Any?>): JSONObject =
    JSONObject().apply { pairs.forEach { (k, v) -> if (v != null) put(k, if (v is Collection<*>) JSONArray(v) else v) } }
