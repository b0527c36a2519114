/*
 * Tests the Ryhmät tab. Groups are created through app.api with a fixed description and Helsinki
 * as the city; the app then signs in and the tab is opened and driven by label. Rows read name
 * (city, n jäsentä), and the member detail adds role labels plus admin, ban, ownership and voice
 * buttons. After each action the test waits for the row or button to change and, where needed,
 * reads the group back with maija's token. Two file-private AppHarness extensions open a tab
 * through its click action and click a unique label after scrolling.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.GroupDraft
import net.dalnerel.jamps.seuraksi.stubs.TestUser
import net.dalnerel.jamps.seuraksi.testing.AppHarness
import net.dalnerel.jamps.seuraksi.testing.ok
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith


/** Opens a tab by its label (the first node: the tab row precedes the screen's own title). */
private fun AppHarness.tab(label: String) {
    waitForText(label)
    // OnClick is sent as a semantics action, with no scroll, to the first match.
    compose.onAllNodesWithText(label).onFirst().performSemanticsAction(SemanticsActions.OnClick)
}

private fun AppHarness.click(text: String) {
    waitForText(text)
    // onNodeWithText requires exactly one match, so the label must be unique on screen.
    compose.onNodeWithText(text).performScrollTo().performClick()
}

@RunWith(AndroidJUnit4::class)
class GroupsTest {
    @get:Rule val app = AppHarness()

    /**
     * Returns the created group, made with the given user's token.
     */
    private fun group(owner: TestUser, name: String): Group =
        runBlocking { app.api.createGroup(owner.token, GroupDraft(name, "Kuvaus", "Helsinki")).ok() }

    /** Opens the Groups tab once the sync shows [entries]. */
    private fun groupsTab(vararg entries: String) {
        app.launchSignedIn()
        app.tab("Ryhmät")
        // Waits for each entry in turn, so all of them must be visible before the test continues.
        entries.forEach { app.waitForText(it) }
    }

    /** I own a group [name] Maija has joined; its member detail is open. */
    private fun ownedGroupDetail(name: String): Pair<TestUser, Group> {
        // me is created here, before launchSignedIn, so the group the app shows belongs to me.
        val me = app.createUser(AppHarness.USER_EMAIL)
        val maija = app.createUser("maija@example.com", "Maija")
        val group = group(me, name)
        runBlocking { app.api.joinGroup(maija.token, group.id).ok() }
        // 2 jäsentä counts me, plus maija after her join.
        groupsTab("$name (Helsinki, 2 jäsentä)")
        app.click("Jäsenet")
        app.waitForText("$name: 2 jäsentä")
        return maija to group
    }

    @Test fun listsGroupsAndLoadsMore() {
        val maija = app.createUser("maija@example.com")
        // Three groups, page size 2: Kolmas, created last, shows first, and Eka needs load more.
        listOf("Eka", "Toka", "Kolmas").forEach { group(maija, it) }
        app.server.pageSize = 2
        groupsTab("Kolmas (Helsinki, 1 jäsentä)")
        // The ( limits the match to the group row's label.
        assertEquals(0, app.compose.onAllNodes(hasText("Eka (", substring = true)).fetchSemanticsNodes().size)
        app.click("Lataa lisää")
        app.waitForText("Eka (", substring = true)
    }

    @Test fun createsGroup() {
        app.launchSignedIn()
        app.tab("Ryhmät")
        app.waitForText("Ei avoimia ryhmiä")
        // Each field is found by its label plus a set-text action, so plain text with the same
        // words is skipped.
        listOf("Ryhmän nimi" to "Shakkikerho", "Kuvaus" to "Pelataan", "Kaupunki" to "Tampere").forEach { (label, value) ->
            app.compose.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(value)
        }
        app.click("Luo ryhmä")
        // The new group lists 1 member, its creator.
        app.waitForText("Shakkikerho (Tampere, 1 jäsentä)")
    }

    @Test fun joinsGroup() {
        group(app.createUser("maija@example.com"), "Lautapelit")
        groupsTab("Lautapelit (Helsinki, 1 jäsentä)")
        app.click("Liity ryhmään")
        // Joining raises the count to 2 and swaps the button to Poistu ryhmästä.
        app.waitForText("Lautapelit (Helsinki, 2 jäsentä)")
        app.waitForText("Poistu ryhmästä")
    }

    @Test fun leavesGroup() {
        val me = app.createUser(AppHarness.USER_EMAIL)
        val group = group(app.createUser("maija@example.com"), "Kirjapiiri")
        runBlocking { app.api.joinGroup(me.token, group.id).ok() }
        groupsTab("Kirjapiiri (Helsinki, 2 jäsentä)")
        app.click("Poistu ryhmästä")
        // Leaving drops the count back to 1 and shows the join button again.
        app.waitForText("Kirjapiiri (Helsinki, 1 jäsentä)")
        app.waitForText("Liity ryhmään")
    }

    @Test fun showsMembers() {
        ownedGroupDetail("Kuoro")
        // Each name is followed by its role in parentheses.
        app.waitForText("Maija (member)")
        app.waitForText("testaaja (owner)")
    }

    @Test fun makesAndRemovesAdmin() {
        val (maija, group) = ownedGroupDetail("Orkesteri")
        app.click("Tee adminiksi: Maija")
        app.waitForText("Poista admin: Maija")
        app.click("Poista admin: Maija")
        app.waitForText("Tee adminiksi: Maija")
        // After making and then removing admin, maija's role on the server is member again.
        val role = runBlocking { app.api.loadGroupDetail(maija.token, group.id).ok() }.members.first { it.userId == maija.id }.role
        assertEquals("member", role)
    }

    @Test fun bansMember() {
        ownedGroupDetail("Sählyjoukkue")
        app.click("Bannaa: Maija")
        // A ban removes maija, leaving 1 member.
        app.waitForText("Sählyjoukkue: 1 jäsentä")
    }

    @Test fun transfersOwnership() {
        val (maija, group) = ownedGroupDetail("Kokkikerho")
        app.click("Siirrä omistajuus: Maija")
        app.waitForText("Maija (owner)")
        // The server must now name maija as the owner.
        assertEquals(maija.id, runBlocking { app.api.loadGroupDetail(maija.token, group.id).ok() }.group.ownerUserId)
    }

    @Test fun switchesGroupVoice() {
        val (maija, group) = ownedGroupDetail("Podcastit")
        app.click("Voice päälle")
        app.waitForText("Voice pois")
        // The voice setting is read back through maija's token, that of a plain member.
        assertEquals(true, runBlocking { app.api.loadGroupDetail(maija.token, group.id).ok() }.group.voiceEnabled)
    }

    /** J41 and its rule: each group chat opens with its own messages, not the previous conversation's. */
    @Test fun opensEachGroupChatWithItsOwnMessages() {
        val me = app.createUser(AppHarness.USER_EMAIL)
        val maija = app.createUser("maija@example.com")
        runBlocking {
            listOf("Laulajat" to "Harjoitukset tiistaina", "Shakinpelaajat" to "Turnaus lauantaina").forEach { (name, text) ->
                val group = group(maija, name)
                app.api.joinGroup(me.token, group.id).ok()
                val conversation = app.api.openConversation(maija.token, "group", group.id).ok()
                app.api.sendMessage(maija.token, conversation.id, text).ok()
            }
        }
        groupsTab("Laulajat (Helsinki, 2 jäsentä)", "Shakinpelaajat (Helsinki, 2 jäsentä)")
        val texts = listOf("Harjoitukset tiistaina", "Turnaus lauantaina")
        // Lists which of the two texts are on screen right now, for use inside waitUntil.
        fun shown() = texts.filter { app.compose.onAllNodes(hasText(it, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodesWithText("Avaa ryhmän keskustelu")[0].performScrollTo().performClick()
        // Exactly one text shows after opening the first chat. Which one depends on list order, so
        // it is remembered rather than assumed.
        app.waitUntil { shown().size == 1 }
        val first = shown().single()
        app.tab("Ryhmät")
        // Back on the list, the test waits for both open buttons before clicking the second.
        app.waitUntil { app.compose.onAllNodesWithText("Avaa ryhmän keskustelu").fetchSemanticsNodes().size == 2 }
        app.compose.onAllNodesWithText("Avaa ryhmän keskustelu")[1].performScrollTo().performClick()
        // The second chat must show only the other group's text; texts - first removes the one
        // already seen.
        app.waitUntil { shown() == texts - first }
    }
}
