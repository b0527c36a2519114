package net.dalnerel.jamps.seuraksi.testing

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import net.dalnerel.jamps.seuraksi.MainActivity
import net.dalnerel.jamps.seuraksi.data.local.SeuraksiDatabase
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi
import net.dalnerel.jamps.seuraksi.stubs.BackendServer
import net.dalnerel.jamps.seuraksi.stubs.TestUser
import net.dalnerel.jamps.seuraksi.stubs.installHostStandIns
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/** The app as its users run it, against the backend replacement. */
class AppHarness : TestRule {
    val server = BackendServer(TEST_PASSWORD, setOf(ADMIN_EMAIL))
    val compose: ComposeTestRule = createEmptyComposeRule()
    val context: Context get() = ApplicationProvider.getApplicationContext()
    var scenario: ActivityScenario<MainActivity>? = null
        private set

    /** A client of the app's own kind, for what other users do (with their [TestUser.token]). */
    val api: SeuraksiApi by lazy { SeuraksiApi(server.baseUrl) }

    override fun apply(base: Statement, description: Description): Statement = compose.apply(object : Statement() {
        override fun evaluate() {
            server.start()
            try {
                context.getSharedPreferences("seuraksi_settings", Context.MODE_PRIVATE).edit()
                    .putString("api_base_url", server.baseUrl).commit()
                installHostStandIns(context)
                base.evaluate()
            } finally {
                scenario?.close()
                server.stop()
                // The database instance outlives the test in this JVM: drop it, as a restarted app would.
                val instance = SeuraksiDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
                (instance.get(null) as SeuraksiDatabase?)?.close()
                instance.set(null, null)
            }
        }
    }, description)

    /** Starts MainActivity (closing a running one first, as a restart would), optionally with an intent. */
    fun launch(intent: Intent? = null): ActivityScenario<MainActivity> {
        scenario?.close()
        return (if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent))
            .also { scenario = it }
    }

    /** Signs [email] in on the Login screen with the test password; returns the user's id. */
    fun signIn(email: String = USER_EMAIL, password: String = TEST_PASSWORD): String {
        waitForText(LOGIN_BUTTON)
        compose.onNode(hasText(EMAIL_FIELD) and hasSetTextAction()).performScrollTo().performTextReplacement(email)
        compose.onNode(hasText(PASSWORD_FIELD) and hasSetTextAction()).performScrollTo().performTextReplacement(password)
        compose.onNodeWithText(LOGIN_BUTTON).performScrollTo().performClick()
        waitUntil { compose.onAllNodes(hasText(LOGIN_BUTTON)).fetchSemanticsNodes().isEmpty() }
        return server.userId(email)!!
    }

    /** Types [text] into the field labelled [label]. */
    fun type(label: String, text: String) {
        compose.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextReplacement(text)
    }

    /** launch() then signIn(), and waits for the first sync to end, so that no answer of it lands on a form being filled. */
    fun launchSignedIn(email: String = USER_EMAIL): String {
        launch()
        return signIn(email).also { waitForText("Päivitetty", substring = true) }
    }

    /** A user made directly on the server, with a session of its own. */
    fun createUser(email: String, displayName: String? = null): TestUser = server.createUser(email, displayName)

    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = TIMEOUT) =
        waitUntil(timeoutMillis) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    fun waitUntil(timeoutMillis: Long = TIMEOUT, condition: () -> Boolean) = compose.waitUntil(timeoutMillis, condition)

    companion object {
        const val TEST_PASSWORD = "testisalasana"
        const val USER_EMAIL = "testaaja@example.com"
        const val ADMIN_EMAIL = "admin@example.com"
        const val EMAIL_FIELD = "Sähköposti"
        const val PASSWORD_FIELD = "Testisalasana"
        const val LOGIN_BUTTON = "Kirjaudu testisalasanalla"
        const val TIMEOUT = 10_000L
    }
}

/** The value of a call that must succeed (another user's action through the app's client). */
fun <T> ApiResult<T>.ok(): T = (this as? ApiResult.Success ?: error("API: $this")).value
