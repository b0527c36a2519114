package net.dalnerel.jamps.seuraksi

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.GroupDraft
import net.dalnerel.jamps.seuraksi.stubs.TestUser
import net.dalnerel.jamps.seuraksi.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

private fun <T> ApiResult<T>.ok(): T = (this as? ApiResult.Success ?: error("API: $this")).value

/** Opens a tab by its label (the first node: the tab row precedes the screen's own title). */
private fun AppHarness.tab(label: String) {
    waitForText(label)
    compose.onAllNodesWithText(label).onFirst().performScrollTo().performClick()
}

private fun AppHarness.click(text: String) {
    waitForText(text)
    compose.onNodeWithText(text).performScrollTo().performClick()
}

@RunWith(AndroidJUnit4::class)
class GroupsTest {
    @get:Rule val app = AppHarness()

    private fun group(owner: TestUser, name: String): Group =
        runBlocking { app.api.createGroup(owner.token, GroupDraft(name, "Kuvaus", "Helsinki")).ok() }

    /** I own a group Maija has joined; its member detail is open. */
    private fun ownedGroupDetail(): Pair<TestUser, Group> {
        val me = app.createUser(AppHarness.USER_EMAIL)
        val maija = app.createUser("maija@example.com", "Maija")
        val group = group(me, "Kuoro")
        runBlocking { app.api.joinGroup(maija.token, group.id).ok() }
        app.launchSignedIn()
        app.tab("Ryhmät")
        app.click("Jäsenet")
        app.waitForText("Kuoro: 2 jäsentä")
        return maija to group
    }

    @Test fun listsGroupsAndLoadsMore() {
        val maija = app.createUser("maija@example.com")
        listOf("Eka", "Toka", "Kolmas").forEach { group(maija, it) }
        app.server.pageSize = 2
        app.launchSignedIn()
        app.tab("Ryhmät")
        app.waitForText("Kolmas", substring = true)
        assertEquals(0, app.compose.onAllNodes(hasText("Eka (", substring = true)).fetchSemanticsNodes().size)
        app.click("Lataa lisää")
        app.waitForText("Eka (", substring = true)
    }

    @Test fun createsGroup() {
        app.launchSignedIn()
        app.tab("Ryhmät")
        app.waitForText("Ei avoimia ryhmiä")
        listOf("Ryhmän nimi" to "Shakkikerho", "Kuvaus" to "Pelataan", "Kaupunki" to "Tampere").forEach { (label, value) ->
            app.compose.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(value)
        }
        app.click("Luo ryhmä")
        app.waitForText("Shakkikerho (Tampere, 1 jäsentä)")
    }

    @Test fun joinsGroup() {
        group(app.createUser("maija@example.com"), "Kuoro")
        app.launchSignedIn()
        app.tab("Ryhmät")
        app.click("Liity ryhmään")
        app.waitForText("Kuoro (Helsinki, 2 jäsentä)")
        app.waitForText("Poistu ryhmästä")
    }

    @Test fun leavesGroup() {
        val me = app.createUser(AppHarness.USER_EMAIL)
        val group = group(app.createUser("maija@example.com"), "Kuoro")
        runBlocking { app.api.joinGroup(me.token, group.id).ok() }
        app.launchSignedIn()
        app.tab("Ryhmät")
        app.click("Poistu ryhmästä")
        app.waitForText("Kuoro (Helsinki, 1 jäsentä)")
        app.waitForText("Liity ryhmään")
    }

    @Test fun showsMembers() {
        ownedGroupDetail()
        app.waitForText("Maija (", substring = true)
        app.waitForText("testaaja (", substring = true)
    }

    @Test fun makesAndRemovesAdmin() {
        val (maija, group) = ownedGroupDetail()
        app.click("Tee adminiksi: Maija")
        app.waitForText("Poista admin: Maija")
        app.click("Poista admin: Maija")
        app.waitForText("Tee adminiksi: Maija")
        val role = runBlocking { app.api.loadGroupDetail(maija.token, group.id).ok() }.members.first { it.userId == maija.id }.role
        assertEquals("member", role)
    }

    @Test fun bansMember() {
        ownedGroupDetail()
        app.click("Bannaa: Maija")
        app.waitForText("Kuoro: 1 jäsentä")
    }

    @Test fun transfersOwnership() {
        val (maija, group) = ownedGroupDetail()
        app.click("Siirrä omistajuus: Maija")
        app.waitForText("Maija (owner)")
        assertEquals(maija.id, runBlocking { app.api.loadGroupDetail(maija.token, group.id).ok() }.group.ownerUserId)
    }

    @Test fun switchesGroupVoice() {
        val (maija, group) = ownedGroupDetail()
        app.click("Voice päälle")
        app.waitForText("Voice pois")
        assertEquals(true, runBlocking { app.api.loadGroupDetail(maija.token, group.id).ok() }.group.voiceEnabled)
    }

    /** J41 and its rule: each group chat opens with its own messages, not the previous conversation's. */
    @Test fun opensEachGroupChatWithItsOwnMessages() {
        val me = app.createUser(AppHarness.USER_EMAIL)
        val maija = app.createUser("maija@example.com")
        runBlocking {
            listOf("Kuoro" to "Harjoitukset tiistaina", "Shakki" to "Turnaus lauantaina").forEach { (name, text) ->
                val group = group(maija, name)
                app.api.joinGroup(me.token, group.id).ok()
                val conversation = app.api.openConversation(maija.token, "group", group.id).ok()
                app.api.sendMessage(maija.token, conversation.id, text).ok()
            }
        }
        app.launchSignedIn()
        app.tab("Ryhmät")
        app.waitForText("Kuoro (", substring = true)
        // newest first: Shakki, then Kuoro
        app.compose.onAllNodesWithText("Avaa ryhmän keskustelu")[1].performScrollTo().performClick()
        app.waitForText("Harjoitukset tiistaina", substring = true)
        app.tab("Ryhmät")
        app.compose.onAllNodesWithText("Avaa ryhmän keskustelu")[0].performScrollTo().performClick()
        app.waitForText("Turnaus lauantaina", substring = true)
        assertEquals(0, app.compose.onAllNodes(hasText("Harjoitukset tiistaina", substring = true)).fetchSemanticsNodes().size)
    }
}
