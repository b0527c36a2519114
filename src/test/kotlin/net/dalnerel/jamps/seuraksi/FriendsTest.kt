/*
 * Tests the Kaverit tab and defines two helpers that the other test files also use: tap, which
 * waits for a label and clicks its first node, and png, a tiny encoded image. Each test seeds
 * friendships, requests or blocks through app.api with the users' tokens, then opens the tab
 * signed in. It acts on a button by label and checks the server from the other user's side.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.ProfileDraft
import net.dalnerel.jamps.seuraksi.stubs.TestUser
import net.dalnerel.jamps.seuraksi.testing.AppHarness
import net.dalnerel.jamps.seuraksi.testing.ok
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith


/** Waits for [text], scrolls its first node into view (tab row or screen) and clicks it. */
internal fun AppHarness.tap(text: String) {
    // Waiting first means callers need no separate wait before the click.
    waitForText(text)
    val node = compose.onAllNodesWithText(text).onFirst()
    // The scroll is attempted but a failure is ignored, so nodes outside any scrolling container,
    // such as tab labels, can still be clicked.
    runCatching { node.performScrollTo() }
    node.performClick()
}

internal fun png(): ByteArray =
    ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

@RunWith(AndroidJUnit4::class)
class FriendsTest {
    @get:Rule val app = AppHarness()
    private val me by lazy { app.createUser(AppHarness.USER_EMAIL) }
    private val maija by lazy { app.createUser("maija@example.com", "Maija") }

    private fun openFriends() {
        app.launchSignedIn()
        app.tap("Kaverit")
        app.waitForText("Omat kaverit")
    }

    private fun click(text: String) = app.tap(text)

    private fun befriend(a: TestUser, b: TestUser) = runBlocking {
        // a requests b, then b accepts using the request id from that response; the accept result
        // itself is not checked.
        app.api.acceptFriendRequest(b.token, app.api.requestFriend(a.token, b.id).ok().id)
    }

    private fun sendRequestTo(user: TestUser) {
        // Users are addressed by id, typed into the field matched by label plus set-text action.
        app.compose.onNode(hasText("Käyttäjätunnus") and hasSetTextAction()).performTextReplacement(user.id)
        click("Lähetä kaveripyyntö")
    }

    @Test fun sendsFriendRequest() {
        openFriends()
        sendRequestTo(maija)
        app.waitForText("Kaveripyyntö lähetetty.")
        val incoming = runBlocking { app.api.loadFriendRequests(maija.token).ok() }.items
        // maija's incoming list holds exactly one request, from me.
        assertEquals(listOf(me.id), incoming.map { it.requesterUserId })
    }

    @Test fun acceptsFriendRequest() {
        runBlocking { app.api.requestFriend(maija.token, me.id) }
        openFriends()
        click("Hyväksy")
        app.waitForText("Kaveripyyntö hyväksytty.")
        app.waitForText("Maija")
        // Accepting shows Maija as a friend and empties the pending list.
        app.waitForText("Ei odottavia pyyntöjä")
    }

    @Test fun rejectsFriendRequest() {
        runBlocking { app.api.requestFriend(maija.token, me.id) }
        openFriends()
        app.waitForText("maija@example.com")
        click("Hylkää")
        app.waitForText("Kaveripyyntö hylätty.")
        app.waitForText("Ei odottavia pyyntöjä")
        // maija has no friends after the rejection.
        assertEquals(0, runBlocking { app.api.loadFriends(maija.token).ok() }.items.size)
    }

    @Test fun blocksFriend() {
        befriend(maija, me)
        openFriends()
        click("Estä")
        app.waitForText("Käyttäjä estetty.")
        // The unblock button replacing Estä shows that the block took effect; the server then
        // lists maija as my only block.
        app.waitForText("Poista esto")
        assertEquals(listOf(maija.id), runBlocking { app.api.loadBlocks(me.token).ok() }.map { it.userId })
    }

    @Test fun unblocksUser() {
        runBlocking { app.api.blockUser(me.token, maija.id) }
        openFriends()
        click("Poista esto")
        app.waitForText("Esto poistettu.")
        // Waits for the unblock button to vanish before reading the server.
        app.waitUntil { app.compose.onAllNodes(hasText("Poista esto")).fetchSemanticsNodes().isEmpty() }
        assertEquals(0, runBlocking { app.api.loadBlocks(me.token).ok() }.size)
    }

    @Test fun friendRequestToBlockingUserFails() {
        // maija blocks me first, so my request to her must be refused and nothing may reach her
        // list.
        runBlocking { app.api.blockUser(maija.token, me.id) }
        openFriends()
        sendRequestTo(maija)
        app.waitForText("Kaveripyynnön lähetys epäonnistui.")
        assertEquals(0, runBlocking { app.api.loadFriendRequests(maija.token).ok() }.items.size)
    }

    @Test fun showsPublicProfileWithPhoto() {
        befriend(maija, me)
        runBlocking {
            // maija sets her own profile text and uploads the png() image as her photo.
            app.api.saveProfile(maija.token, ProfileDraft("Maija", "Tykkään retkistä", 1990, null, listOf("retkeily"), "Helsinki"))
            app.api.uploadProfilePhoto(maija.token, "image/png", png())
        }
        openFriends()
        click("Näytä profiili")
        app.waitForText("Tykkään retkistä")
        // The photo shows as an image described as Profiilikuva. Closing must remove the profile
        // text.
        app.waitUntil { app.compose.onAllNodes(hasContentDescription("Profiilikuva")).fetchSemanticsNodes().isNotEmpty() }
        click("Sulje")
        app.waitUntil { app.compose.onAllNodes(hasText("Tykkään retkistä")).fetchSemanticsNodes().isEmpty() }
    }
}
