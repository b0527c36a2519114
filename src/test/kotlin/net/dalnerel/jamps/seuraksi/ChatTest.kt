/*
 * Tests chat through the UI with two or three server users. The conversation helper creates a
 * group owned by maija, joins me to it, and opens and fills its conversation through app.api; the
 * app then signs in and the chat tab is driven by label. Messages sent or deleted on screen are
 * checked again by loading the conversation with maija's token, so the server's view is asserted
 * as well as the screen's. Image picking is faked by answering the picker's activity result with a
 * content URI whose stream is registered on the shadow content resolver.
 */
package net.dalnerel.jamps.seuraksi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.Conversation
import net.dalnerel.jamps.seuraksi.network.GroupDraft
import net.dalnerel.jamps.seuraksi.stubs.TestUser
import net.dalnerel.jamps.seuraksi.testing.AppHarness
import net.dalnerel.jamps.seuraksi.testing.ok
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ChatTest {
    @get:Rule val app = AppHarness()
    /**
     * Both users are lazy: each is created on the server at first use, so a test only creates the
     * ones it touches.
     */
    private val maija by lazy { app.createUser("maija@example.com") }
    private val me by lazy { app.createUser(AppHarness.USER_EMAIL) }

    /**
     * Counts the nodes containing the text, without waiting, for use inside waitUntil. The
     * trailing space in "Viesti " counts message rows such as Viesti 1 but not the input labelled
     * Viesti.
     */
    private fun count(text: String) = app.compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size
    private fun click(text: String, index: Int = 0) {
        app.waitForText(text)
        // index picks among equal labels in semantics order, for example one Avaa keskustelu per
        // listed conversation.
        app.compose.onAllNodesWithText(text)[index].performScrollTo().performClick()
    }
    private fun chatTab() { // the tab row comes before the screen's title
        app.waitForText("Keskustelut")
        // Invokes the OnClick semantics action directly, with no scroll and no touch injection.
        app.compose.onAllNodesWithText("Keskustelut")[0].performSemanticsAction(SemanticsActions.OnClick)
    }

    /** A group conversation of Maija's that I have joined, with Maija's [texts] in it. */
    private fun conversation(name: String, vararg texts: String): Conversation = runBlocking {
        // maija creates and owns the group; reading maija here creates that user before me.
        val group = app.api.createGroup(maija.token, GroupDraft(name, "Kuvaus", "Helsinki")).ok()
        app.api.joinGroup(me.token, group.id).ok()
        // maija opens the conversation and sends the texts in the order they are given.
        app.api.openConversation(maija.token, "group", group.id).ok().also { c ->
            texts.forEach { app.api.sendMessage(maija.token, c.id, it).ok() }
        }
    }

    /** Opens the only conversation once the sync shows [title]. */
    private fun open(title: String) {
        app.launchSignedIn()
        chatTab()
        app.waitForText(title)
        // Clicks the first Avaa keskustelu.
        click("Avaa keskustelu")
    }

    /**
     * Reads the conversation as the given user, so my deletions are checked from the other side.
     */
    private fun serverTexts(user: TestUser, c: Conversation) =
        runBlocking { app.api.loadMessages(user.token, c.id).ok() }.messages.map { it.body }

    private fun pickImage(size: Int) {
        val uri = Uri.parse("content://net.dalnerel.picker/media/1")
        click("Lähetä kuva")
        // Must run after the picker button is clicked, because nextStartedActivityForResult takes
        // the launch that click made. The registered stream holds size zero bytes, so only its
        // length is set.
        app.scenario!!.onActivity { activity ->
            shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(size)))
            val shadow = shadowOf(activity)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    /** J42: conversations with load more, one opened with its messages, older ones merged in. */
    @Test fun listsConversationsAndMessages() {
        // Created first, and its three messages are later read two pages deep.
        conversation("Kuorolaiset", "Viesti 1", "Viesti 2", "Viesti 3")
        conversation("Shakkiseura")
        conversation("Lenkkeilijät")
        app.server.pageSize = 2
        app.launchSignedIn()
        chatTab()
        app.waitForText("Lenkkeilijät")
        app.waitForText("Keskusteluja: 2")
        click("Lataa lisää")
        app.waitForText("Keskusteluja: 3")
        // The third open button, on the row merged in by load more, is expected to show messages:
        // 2 of the 3 on the first page and the third after another load more.
        click("Avaa keskustelu", 2)
        app.waitUntil { count("Viesti ") == 2 }
        click("Lataa lisää")
        app.waitUntil { count("Viesti ") == 3 }
    }

    @Test fun sendsText() {
        val c = conversation("Sählyporukka")
        open("Sählyporukka")
        // The empty state confirms that the conversation opened before anything is typed.
        app.waitForText("Ei viestejä")
        app.compose.onNode(hasText("Viesti") and hasSetTextAction()).performTextReplacement("Moi kaikki")
        click("Lähetä")
        // Sent text is shown as the sender's email, a colon and the body.
        app.waitForText("testaaja@example.com: Moi kaikki")
        assertEquals(listOf("Moi kaikki"), serverTexts(maija, c))
    }

    /** J44, and the image Maija sent is shown to me. */
    @Test fun sendsImage() {
        val c = conversation("Valokuvaajat")
        // maija's image has an empty body plus PNG bytes. The Kuva content description shows it
        // was rendered before my own pick.
        runBlocking { app.api.sendMessage(maija.token, c.id, "", "image/png", png()).ok() }
        open("Valokuvaajat")
        app.waitUntil { app.compose.onAllNodes(hasContentDescription("Kuva")).fetchSemanticsNodes().isNotEmpty() }
        pickImage(1024)
        // Both images, hers and mine, are listed as [kuva]; the server count of 2 confirms that
        // mine was uploaded.
        app.waitUntil { count("[kuva]") == 2 }
        assertEquals(2, serverTexts(maija, c).size)
    }

    @Test fun refusesImageOver2Mb() {
        val c = conversation("Maalarit")
        open("Maalarit")
        // 2 * 1024 * 1024 + 1 = 2097153 bytes, one byte over 2 MiB; nothing may reach the server.
        pickImage(2 * 1024 * 1024 + 1)
        app.waitForText("Kuvan enimmäiskoko on 2 Mt.")
        assertEquals(0, serverTexts(maija, c).size)
    }

    /** J45 and its rule: "for me" hides it from me only, "for everyone" from Maija too. */
    @Test fun deletesForMeAndForEveryone() {
        val c = conversation("Kirjoittajat", "Eka viesti")
        open("Kirjoittajat")
        click("Poista minulta")
        app.waitUntil { count("Eka viesti") == 0 }
        // maija still has the message on the server after my delete-for-me.
        assertEquals(listOf("Eka viesti"), serverTexts(maija, c))
        app.compose.onNode(hasText("Viesti") and hasSetTextAction()).performTextReplacement("Toka viesti")
        click("Lähetä")
        app.waitForText("testaaja@example.com: Toka viesti")
        click("Poista kaikilta")
        // The colon prefix matches only the rendered message line format seen above.
        app.waitUntil { count(": Toka viesti") == 0 }
        // After delete-for-everyone, maija's list is back to the first message alone.
        assertEquals(listOf("Eka viesti"), serverTexts(maija, c))
    }

    @Test fun acceptsAndRejectsMessageRequests() {
        val pekka = app.createUser("pekka@example.com")
        runBlocking {
            // maija and pekka each send me a request with the same intro text.
            listOf(maija, pekka).forEach { app.api.createMessageRequest(it.token, me.id, "Hei, jutellaanko?").ok() }
        }
        app.launchSignedIn()
        chatTab()
        app.waitUntil { count("Hei, jutellaanko?") == 2 }
        // Accepting the first request leaves one request and gives one conversation. Rejecting the
        // other removes it without adding a conversation.
        click("Hyväksy")
        app.waitUntil { count("Hei, jutellaanko?") == 1 }
        app.waitForText("Keskusteluja: 1")
        click("Hylkää")
        app.waitUntil { count("Hei, jutellaanko?") == 0 }
        app.waitForText("Keskusteluja: 1")
    }
}
