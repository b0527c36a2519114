/*
 * Tests the HTTP client's transport rules: session refresh on 401, cursor encoding, user-facing
 * error texts and JSON parsing. Most tests run against a BackendServer started for each test
 * instance. Where that server can't produce a case, cannedApi starts a bare JDK HttpServer that
 * answers every request with a fixed body and records the query strings. signedIn wires
 * configureAuth to a local session and counts refresh-token reads and refreshes, and stop() shuts
 * down both servers after each test.
 */
package net.dalnerel.jamps.seuraksi.network

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import net.dalnerel.jamps.seuraksi.stubs.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The main client's transport rules, against the backend replacement (canned replies where it can't show them). */
class SeuraksiApiTest {
    /**
     * Started while the instance is being built; JUnit makes a new instance for each test, so each
     * test gets its own backend.
     */
    private val backend = BackendServer().start()
    private val api = SeuraksiApi(backend.baseUrl)
    private var canned: HttpServer? = null
    /**
     * Raw query strings in request order, with null for a request that had no query.
     */
    private val queries = mutableListOf<String?>()

    @After fun stop() {
        backend.stop()
        canned?.stop(0)
    }

    /** A client whose every call gets 200 with [body]; the raw query strings land in [queries]. */
    private fun cannedApi(body: String): SeuraksiApi {
        // Port 0 lets the system pick a free loopback port, which is read back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The context "/" matches every path, so any endpoint the client calls gets the same body.
        server.createContext("/") { exchange ->
            queries += exchange.requestURI.rawQuery
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        canned = server.apply { start() }
        return SeuraksiApi("http://127.0.0.1:${server.address.port}")
    }

    // ---- 401 and the session refresh ----

    private var refreshes = 0
    private var refreshTokenReads = 0

    /**
     * Auth wired as the app does: the providers read the stored session, the handler stores the new
     * one. With [keepOldToken] the access token provider keeps giving the first token.
     */
    private fun signedIn(keepOldToken: Boolean = false): AuthSession {
        val user = backend.createUser("aino@example.com")
        // Mutable, so the session stored by the handler is what the providers return on the next
        // call.
        var session = AuthSession(user.token, user.refreshToken, user.id, user.email)
        api.configureAuth(
            accessTokenProvider = { if (keepOldToken) user.token else session.token },
            refreshTokenProvider = { refreshTokenReads++; session.refreshToken },
            refreshedSessionHandler = { session = it; refreshes++ },
        )
        return session
    }

    @Test fun expiredTokenRefreshesOnceAndRetries() {
        val session = signedIn()
        // Invalidates the token just issued, so the first call gets 401 and has to refresh.
        backend.expireAccessTokens()
        val result = runBlocking { api.loadMe(session.token) }
        assertTrue(result is ApiResult.Success)
        // Exactly one refresh, after which the retry with the new token succeeds.
        assertEquals(1, refreshes)
    }

    @Test fun secondUnauthorizedIsReturnedAsIs() {
        // The provider keeps returning the expired token, so the retry after the refresh is
        // refused again.
        val session = signedIn(keepOldToken = true)
        backend.expireAccessTokens()
        val result = runBlocking { api.loadMe(session.token) }
        assertTrue(result is ApiResult.Error)
        // Still one refresh: the second 401 is handed back rather than starting another refresh.
        assertEquals(1, refreshes)
    }

    @Test fun anonymousCallIsNeverRefreshed() {
        signedIn()
        // A wrong password on the login call, which is made without a token.
        val result = runBlocking { api.loginWithTestPassword("aino@example.com", "väärä") }
        assertTrue(result is ApiResult.Error)
        // The refresh token is never read, because an anonymous 401 doesn't start a refresh.
        assertEquals(0, refreshTokenReads)
        assertEquals(0, refreshes)
    }

    // ---- paging ----

    @Test fun cursorIsUrlEncodedIntoQuery() {
        val api = cannedApi("""{"groups":[]}""")
        runBlocking {
            api.loadGroups("t")
            api.loadGroups("t", cursor = "a b&c=+")
        }
        // Worked case: the first call has no cursor, so its query is null. The second is
        // form-encoded: "a b&c=+" becomes space to +, & to %26, = to %3D and + to %2B.
        assertEquals(listOf(null, "cursor=a+b%26c%3D%2B"), queries)
    }

    // ---- error text ----

    @Test fun userMessageMapsNetworkFailures() {
        // With the backend stopped, the connection fails, and that failure must map to the
        // network-failure text.
        backend.stop()
        val refused = runBlocking { api.loadMe("t") } as ApiResult.Error
        assertEquals("Verkkoyhteys epäonnistui. Näytetään mahdolliset vanhat tiedot.", refused.message)
        assertEquals("Yhteys aikakatkaistiin. Tarkista verkko ja yritä uudelleen.", userMessage(SocketTimeoutException()))
        assertEquals("Palvelinta ei löytynyt. Tarkista verkkoyhteys.", userMessage(UnknownHostException()))
    }

    // ---- parsing ----

    @Test fun missingRequiredFieldMakesCallAnError() {
        // The group lacks ownerUserId, so parsing fails and the whole call becomes an Error.
        val api = cannedApi("""{"groups":[{"id":"g1","name":"Lenkki","city":"Oulu"}]}""")
        assertTrue(runBlocking { api.loadGroups("t") } is ApiResult.Error)
    }

    @Test fun missingOptionalFieldsTakeDefaults() {
        val api = cannedApi("""{"groups":[{"id":"g1","ownerUserId":"u1","name":"Lenkki","city":"Oulu"}]}""")
        val page = (runBlocking { api.loadGroups("t") } as ApiResult.Success).value
        // Absent fields take null, "open", 0 and false. With no cursor in the reply, the page's
        // second value is null.
        assertEquals(GroupPage(listOf(Group("g1", "u1", "Lenkki", null, "Oulu", "open", 0, false, false)), null), page)
    }
}
