/*
 * Tests the Palaute tab. Each test lazily sets up one activity that maija creates, me and pekka
 * join and maija finishes, then signs in and drives ratings and no-show reports by label. Results
 * the screen alone cannot prove are read back through app.api, and pageSize is lowered to exercise
 * loading more.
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
import net.dalnerel.jamps.seuraksi.network.ActivityDraft
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.testing.AppHarness
import net.dalnerel.jamps.seuraksi.testing.ok
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith


/** The Feedback tab: a completed activity of Maija's that Pekka and I joined. */
@RunWith(AndroidJUnit4::class)
class FeedbackTest {
    @get:Rule val app = AppHarness()
    private val me by lazy { app.createUser(AppHarness.USER_EMAIL) }
    private val maija by lazy { app.createUser("maija@example.com", "Maija") }
    private val pekka by lazy { app.createUser("pekka@example.com", "Pekka") }
    /**
     * Lazy, so the setup runs once per test at first access. It also creates maija, me and pekka
     * in that order if they do not exist yet.
     */
    private val activityId by lazy {
        runBlocking {
            val id = app.api.createActivity(maija.token, ActivityDraft("Sulkapallo", "", "Helsinki")).ok().id
            app.api.joinActivity(me.token, id)
            app.api.joinActivity(pekka.token, id)
            app.api.finishActivity(maija.token, id, true)
            id
        }
    }

    private fun openFeedback() {
        // A bare read that forces the lazy setup, so the finished activity exists before the app's
        // first load.
        activityId
        app.launchSignedIn()
        click("Palaute")
        app.waitForText("Sulkapallo")
    }


    /**
     * Unlike AppHarness.tap there is no wait, and onNodeWithText needs exactly one match.
     */
    private fun click(text: String) = app.compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * maija reports me as absent. It is called before openFeedback, so the report is already there
     * on the first load.
     */
    private fun maijaReportsMe() = runBlocking { app.api.reportNoShow(maija.token, activityId, me.id, "Ei tullut") }

    @Test fun ratesCoParticipantAndShowsFixedTextOnFailure() {
        openFeedback()
        app.type("Arvio (1–5)", "4")
        app.type("Huomio", "Mukava peli")
        click("Arvioi Maija")
        // The saved rating is shown as value/5 followed by the note.
        app.waitForText("4/5 Mukava peli")
        app.waitForText("Palaute tallennettu.")
        click("Arvioi Maija") // the server refuses a second rating of the same person
        app.waitForText("Palautteen tallennus epäonnistui.")
        // Only the first rating, 4, is stored on the server.
        assertEquals(listOf(4), runBlocking { app.api.loadMyFeedback(me.token, null) }.ok().items.map { it.rating })
    }

    @Test fun reportsNoShow() {
        openFeedback()
        app.type("Poissaolon syy", "Ei saapunut")
        click("Ilmoita poissaolo: Maija")
        // Report rows read as title: reported user id (status); here maija is the one reported, by
        // me.
        app.waitForText("Sulkapallo: ${maija.id} (reported)")
        app.waitForText("Poissaolomerkintä lähetetty vahvistettavaksi.")
    }

    @Test fun confirmsNoShow() {
        maijaReportsMe()
        openFeedback()
        app.waitForText("Sulkapallo: ${me.id} (reported)")
        click("Vahvista")
        // Confirming moves my row from reported to confirmed.
        app.waitForText("Sulkapallo: ${me.id} (confirmed)")
        app.waitForText("Poissaolo vahvistettu.")
    }

    @Test fun disputesNoShow() {
        maijaReportsMe()
        openFeedback()
        app.waitForText("Sulkapallo: ${me.id} (reported)")
        app.type("Oma selvitys", "Olin paikalla")
        click("Kiistä")
        // Disputing with an explanation moves my row from reported to disputed.
        app.waitForText("Sulkapallo: ${me.id} (disputed)")
        app.waitForText("Poissaolomerkintä kiistetty.")
    }

    @Test fun loadsMoreFeedback() {
        runBlocking {
            app.api.sendFeedback(me.token, activityId, maija.id, 4, "Eka").ok()
            app.api.sendFeedback(me.token, activityId, pekka.id, 5, "Toka").ok()
        }
        // Two feedbacks with page size 1: the newer Toka shows first, and Eka only after load
        // more.
        app.server.pageSize = 1
        openFeedback()
        app.waitForText("5/5 Toka")
        assertEquals(0, app.compose.onAllNodes(hasText("4/5 Eka")).fetchSemanticsNodes().size)
        // Uses the string resource rather than a literal label.
        click(app.context.getString(R.string.load_more))
        app.waitForText("4/5 Eka")
    }
}
