/*
 * UI tests for the Activities and Scheduling tabs, run through AppHarness and its local server.
 * Each test first sets up server state through the app's client, unwrapped by api. It then calls
 * open to launch the app signed in, and clicks and waits on visible text. Results are checked both
 * on screen and by reading the server back, so a test passes only when the UI and the backend
 * agree.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.dalnerel.jamps.seuraksi.network.ActivityDraft
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi
import net.dalnerel.jamps.seuraksi.stubs.TestUser
import net.dalnerel.jamps.seuraksi.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

// J17–J31 through the Activities and Scheduling tabs; "me" signs in, Maija acts through the app's client.
@RunWith(AndroidJUnit4::class)
class ActivitiesTest {
    @get:Rule val app = AppHarness()
    /**
     * Lazy, so a user is created on the server only when a test or helper first touches it.
     */
    private val me by lazy { app.createUser(AppHarness.USER_EMAIL) }
    private val maija by lazy { app.createUser("maija@example.com", "Maija") }

    /**
     * Runs one client call to completion; Success yields its value, while Error throws with the
     * server's message and fails the test at that setup step.
     */
    private fun <T> api(block: suspend SeuraksiApi.() -> ApiResult<T>): T =
        when (val r = runBlocking { app.api.block() }) {
            is ApiResult.Success -> r.value
            is ApiResult.Error -> error(r.message)
        }
    /**
     * Creates an activity in Helsinki with an empty description; max goes to maxParticipants and
     * stays null unless given.
     */
    private fun activity(owner: TestUser, title: String, joinMode: String = "open", max: Int? = null) =
        api { createActivity(owner.token, ActivityDraft(title, "", "Helsinki", joinMode = joinMode, maxParticipants = max)) }
    /**
     * Reads participant ids as Maija and returns a set, so join order never affects the
     * assertions.
     */
    private fun participants(activityId: String) =
        api { loadActivityDetail(maija.token, activityId) }.participants.map { it.userId }.toSet()
    private fun str(id: Int) = app.context.getString(id)
    private fun open(tab: Int) {
        // Touching me creates that account before the signed-in launch. status_updated gets an
        // empty argument so that its fixed text matches as a substring.
        me; app.launchSignedIn()
        // Clicks wait for the sign-in sync: its status line moves the content under a click.
        app.waitForText(app.context.getString(R.string.status_updated, ""), substring = true)
        click(str(tab))
    }
    private fun click(text: String, index: Int = 0) {
        app.waitForText(text)
        val node = app.compose.onAllNodesWithText(text)[index]
        // performScrollTo fails for a node outside a scrollable container, so its failure is
        // ignored and the click still runs.
        runCatching { node.performScrollTo() }
        node.performClick()
    }
    // The row of the activity with this title: each row has one "Näytä" button.
    private fun row(title: String): Int {
        app.waitForText("$title ·", substring = true)
        // Counts only row summaries, which contain " osallistujaa · ". The result is -1 if no row
        // starts with the title. Example: with Vieras created after Oma, newest first gives
        // row("Vieras") = 0 and row("Oma") = 1.
        return app.compose.onAllNodes(hasText(" osallistujaa · ", substring = true)).fetchSemanticsNodes()
            .indexOfFirst { node -> node.config[SemanticsProperties.Text].any { it.text.startsWith("$title ·") } }
    }
    private fun waitGone(text: String) =
        app.waitUntil { app.compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    @Test fun j17ListsActivitiesAndLoadsMore() {
        // With pages of two and newest first, the first page holds Kolmas and Toka; Eka appears
        // only after loading more.
        app.server.pageSize = 2
        listOf("Eka", "Toka", "Kolmas").forEach { activity(maija, it) }
        open(R.string.tab_activities)
        app.waitForText("Kolmas ·", substring = true)
        assertEquals(0, app.compose.onAllNodes(hasText("Eka ·", substring = true)).fetchSemanticsNodes().size)
        click(str(R.string.load_more_activities))
        app.waitForText("Eka ·", substring = true)
    }

    @Test fun j18CreatesActivity() {
        open(R.string.tab_activities)
        app.waitForText(str(R.string.no_open_activities))
        click(str(R.string.new_activity))
        app.type("Otsikko", "Sulkapallo")
        app.type("Kaupunki", "Espoo")
        app.type("Enimmäismäärä", "4")
        click(str(R.string.create_activity))
        app.waitForText("Sulkapallo · Espoo", substring = true)
        // single() also fails unless exactly one activity exists; the maximum typed as 4 must
        // reach the server.
        assertEquals(4, api { loadActivities(me.token) }.activities.single().maxParticipants)
    }

    @Test fun j19Joins() {
        val a = activity(maija, "Lenkki")
        open(R.string.tab_activities)
        click("Liity")
        app.waitForText("Poistu")
        assertEquals(setOf(maija.id, me.id), participants(a.id))
    }

    @Test fun j20Leaves() {
        val a = activity(maija, "Lenkki")
        // Joined through the client first, so the list opens with Poistu instead of Liity.
        api { joinActivity(me.token, a.id) }
        open(R.string.tab_activities)
        click("Poistu")
        app.waitForText("Liity")
        assertEquals(setOf(maija.id), participants(a.id))
    }

    /** One order, the server's (newest first), before and after an action and from the cache with the backend down. */
    @Test fun listKeepsItsOrderAfterActionAndRestart() {
        listOf("Eka", "Toka", "Kolmas").forEach { activity(maija, it) }
        val newestFirst = listOf("Kolmas", "Toka", "Eka")
        // Waits for all three rows, then keeps each row's title, the text before " ·".
        fun titles(): List<String> {
            app.waitUntil { app.compose.onAllNodes(hasText(" osallistujaa · ", substring = true)).fetchSemanticsNodes().size == 3 }
            return app.compose.onAllNodes(hasText(" osallistujaa · ", substring = true)).fetchSemanticsNodes()
                .map { it.config[SemanticsProperties.Text].first().text.substringBefore(" ·") }
        }
        open(R.string.tab_activities)
        assertEquals(newestFirst, titles())
        // Index 1 joins Toka, the middle row, to check that an action does not reorder the list.
        click("Liity", 1)
        app.waitForText("Poistu")
        assertEquals(newestFirst, titles())
        // With the server stopped, a plain launch shows the offline screen, and the list must come
        // from the cache in the same order.
        app.server.stop()
        app.launch()
        app.waitForText(str(R.string.offline_title))
        click(str(R.string.tab_activities))
        assertEquals(newestFirst, titles())
    }

    @Test fun failedJoinKeepsListAndShowsError() {
        // With a maximum of 1, joining is refused with HTTP 409; the error must show while the row
        // and its Liity button remain.
        activity(maija, "Täysi", max = 1)
        open(R.string.tab_activities)
        click("Liity")
        app.waitForText("HTTP 409", substring = true)
        app.waitForText("Täysi ·", substring = true)
        app.waitForText("Liity")
    }

    @Test fun j21OwnerSeesDetailWithJoinRequests() {
        val a = activity(me, "Sauna", joinMode = "approval")
        // In approval mode Maija's join becomes a request, shown to the owner in the detail with
        // her id.
        api { joinActivity(maija.token, a.id) }
        open(R.string.tab_activities)
        click("Näytä")
        app.waitForText("Liittymispyyntö: ${maija.id}")
        app.waitForText("testaaja")
    }

    @Test fun j22OwnerApprovesJoinRequest() {
        val a = activity(me, "Sauna", joinMode = "approval")
        api { joinActivity(maija.token, a.id) }
        open(R.string.tab_activities)
        click("Näytä")
        click("Hyväksy pyyntö")
        // Approving removes the request line and makes Maija a participant on the server.
        waitGone("Liittymispyyntö:")
        assertEquals(setOf(me.id, maija.id), participants(a.id))
    }

    @Test fun nonOwnerAndAnotherActivityShowNoJoinRequests() {
        val mine = activity(me, "Oma", joinMode = "approval")
        api { joinActivity(maija.token, mine.id) }
        activity(maija, "Vieras")
        open(R.string.tab_activities)
        // row picks each activity's own Näytä button; only the owned activity shows Maija's
        // request, and switching away must clear it.
        click("Näytä", row("Oma"))
        app.waitForText("Liittymispyyntö: ${maija.id}")
        click("Näytä", row("Vieras"))
        app.waitForText("Vieras")
        waitGone("Liittymispyyntö:")
    }

    @Test fun failedDetailDropsPreviousDetailAndRequests() {
        val mine = activity(me, "Oma", joinMode = "approval")
        api { joinActivity(maija.token, mine.id) }
        open(R.string.tab_activities)
        click("Näytä")
        app.waitForText("Liittymispyyntö: ${maija.id}")
        // With the server down the second detail load fails; the earlier detail, its requests and
        // activity_tools must go while the row stays.
        app.server.stop()
        click("Näytä")
        waitGone("Liittymispyyntö:")
        waitGone(str(R.string.activity_tools))
        app.waitForText("Oma ·", substring = true)
    }

    @Test fun j23OwnerRemovesParticipant() {
        val a = activity(me, "Sauna")
        api { joinActivity(maija.token, a.id) }
        open(R.string.tab_activities)
        click("Näytä")
        click("Poista")
        // Polls the server until only the owner is left, then waits for Maija's name to leave the
        // detail.
        app.waitUntil { participants(a.id) == setOf(me.id) }
        waitGone("Maija")
    }

    @Test fun j24OwnerCompletes() {
        val a = activity(me, "Sauna")
        open(R.string.tab_activities)
        click("Näytä")
        click("Merkitse toteutuneeksi")
        // A completed activity leaves the list, and the server must report status completed.
        waitGone("Sauna ·")
        assertEquals("completed", api { loadActivityDetail(me.token, a.id) }.activity.status)
    }

    @Test fun j25InvitesFriend() {
        // Maija sends a friend request and me accepts it by its id, so Maija appears as an
        // invitable friend.
        api { acceptFriendRequest(me.token, api { requestFriend(maija.token, me.id) }.id) }
        val a = activity(me, "Sauna")
        open(R.string.tab_activities)
        click("Näytä")
        click("Kutsu: Maija")
        app.waitUntil { api { loadActivityInvites(maija.token) }.any { it.activityId == a.id } }
    }

    @Test fun j26AcceptsInvite() {
        val a = activity(maija, "Sauna", joinMode = "approval")
        api { inviteToActivity(maija.token, a.id, me.id) }
        open(R.string.tab_activities)
        // Even in approval mode, accepting the invite makes me a participant directly, with no
        // join request.
        click("Hyväksy kutsu")
        waitGone("Kutsu aktiviteettiin: Sauna")
        assertEquals(setOf(maija.id, me.id), participants(a.id))
    }

    @Test fun j27OpensActivityChat() {
        val a = activity(maija, "Sauna")
        api { joinActivity(me.token, a.id) }
        open(R.string.tab_activities)
        click(str(R.string.open_activity_chat))
        // The new_activity button vanishing shows the chat replaced the list; me must then have
        // one conversation about the activity.
        waitGone(str(R.string.new_activity))
        assertEquals(listOf(a.id), api { loadConversations(me.token) }.conversations.map { it.subjectId })
    }

    @Test fun j28ShowsTimeOptions() {
        val a = activity(maija, "Sauna")
        // Joining first lets me see Maija's activity under Scheduling, where each option shows its
        // time and status.
        api { joinActivity(me.token, a.id) }
        api { proposeActivityTime(maija.token, a.id, "2030-05-01T18:00") }
        open(R.string.tab_scheduling)
        click("Sauna")
        app.waitForText("2030-05-01T18:00 · open", substring = true)
    }

    @Test fun j29ProposesTime() {
        activity(me, "Sauna")
        open(R.string.tab_scheduling)
        click("Sauna")
        app.type("Ehdotettu aika", "2030-06-01T12:00")
        // As owner, me proposes a time and the new option appears with status open.
        click("Ehdota aikaa")
        app.waitForText("2030-06-01T12:00 · open", substring = true)
    }

    @Test fun j30Votes() {
        val a = activity(maija, "Sauna")
        api { joinActivity(me.token, a.id) }
        api { proposeActivityTime(maija.token, a.id, "2030-05-01T18:00") }
        open(R.string.tab_scheduling)
        click("Sauna")
        // A maybe vote updates the counts and shows the user's own vote as maybe.
        click("Ehkä")
        app.waitForText("ehkä 1, ei 0 · oma ääni: maybe", substring = true)
    }

    @Test fun j31OwnerLocksTime() {
        val a = activity(me, "Sauna")
        api { proposeActivityTime(me.token, a.id, "2030-05-01T18:00") }
        open(R.string.tab_scheduling)
        click("Sauna")
        // Locking marks the option locked and copies its start time onto the activity, checked on
        // the server.
        click("Lukitse")
        app.waitForText("2030-05-01T18:00 · locked", substring = true)
        assertEquals("2030-05-01T18:00", api { loadActivityDetail(me.token, a.id) }.activity.startsAt)
    }
}
