/*
 * Tests the voice permission and signalling screen between the signed-in user and a second user,
 * Maija. Maija's side goes straight through the harness's API client with her token, through
 * maijaAsks and sendVoiceSignal. The signed-in user's side is driven through the UI with type and
 * click. Results are checked on screen as rows of the form "id: status", and on the server through
 * permissionStatuses or loadVoiceSignals.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.testing.AppHarness
import net.dalnerel.jamps.seuraksi.testing.ok
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith


/** The Voice tab between me and Maija. */
@RunWith(AndroidJUnit4::class)
class VoiceTest {
    @get:Rule val app = AppHarness()
    private val me by lazy { app.createUser(AppHarness.USER_EMAIL) }
    /**
     * Both users are lazy, so they are created on the server only after the rule has started it.
     */
    private val maija by lazy { app.createUser("maija@example.com", "Maija") }


    private fun click(text: String) = app.compose.onNodeWithText(text).performScrollTo().performClick()

    private fun openVoice() {
        app.launchSignedIn()
        click("Puhelut")
        app.waitForText("Äänipuhelut")
    }

    /**
     * Maija asks the signed-in user for permission. With accepted, the user's own token accepts
     * it, so the UI opens on an accepted row rather than a pending one.
     */
    private fun maijaAsks(accepted: Boolean) = runBlocking {
        app.api.requestVoicePermission(maija.token, me.id).ok()
        if (accepted) app.api.acceptVoicePermission(me.token, maija.id).ok()
    }

    /**
     * Read with Maija's token, so it shows what the other party to the permission sees.
     */
    private fun permissionStatuses() = runBlocking { app.api.loadVoicePermissions(maija.token) }.ok().map { it.status }

    @Test fun requestsPermission() {
        openVoice()
        app.type("Käyttäjän tunnus", maija.id)
        click("Pyydä voice-oikeus")
        app.waitForText("${maija.id}: pending")
        app.waitForText("Voice-pyyntö lähetetty.")
        assertEquals(listOf("pending"), permissionStatuses())
    }

    @Test fun acceptsPermission() {
        maijaAsks(accepted = false)
        openVoice()
        app.waitForText("${maija.id}: pending")
        click("Hyväksy")
        app.waitForText("${maija.id}: accepted")
        app.waitForText("Voice-oikeus hyväksytty.")
    }

    @Test fun revokesPermission() {
        maijaAsks(accepted = true)
        openVoice()
        app.waitForText("${maija.id}: accepted")
        click("Peru")
        app.waitForText("Voice-oikeus peruttu.")
        app.waitUntil { app.compose.onAllNodes(hasText("${maija.id}: accepted")).fetchSemanticsNodes().isEmpty() }
        // The list is empty rather than holding a row marked revoked: revoking removes the
        // permission from Maija's view.
        assertEquals(emptyList<String>(), permissionStatuses())
    }

    @Test fun signalsAndCallState() {
        maijaAsks(accepted = true)
        // An offer is already waiting in the user's signal queue before the screen opens.
        runBlocking { app.api.sendVoiceSignal(maija.token, me.id, "offer", JSONObject().put("sdp", "v=0")).ok() }
        openVoice()
        app.waitForText("offer käyttäjältä ${maija.id}", substring = true)
        // The queue empties only once the app has acknowledged the offer it displayed.
        app.waitUntil { runBlocking { app.api.loadVoiceSignals(me.token) }.ok().isEmpty() } // acknowledged
        app.type("Käyttäjän tunnus", maija.id)
        app.type("Signaalin tyyppi", "answer")
        // The content is split at the first "=": "sdp=v=1" gives key sdp with value "v=1", which
        // the assert below checks.
        app.type("Sisältö (avain=arvo)", "sdp=v=1")
        click("Lähetä signaali")
        // Polls until the answer arrives; single() then also fails if more than one signal is
        // queued.
        app.waitUntil { runBlocking { app.api.loadVoiceSignals(maija.token) }.ok().isNotEmpty() }
        val answer = runBlocking { app.api.loadVoiceSignals(maija.token) }.ok().single()
        assertEquals("answer" to "v=1", answer.kind to answer.payload.getString("sdp"))
        // Marks the call as in progress, after which the state line should read connected.
        click("Puhelussa")
        app.waitForText("Puhelun tila: connected")
    }
}
