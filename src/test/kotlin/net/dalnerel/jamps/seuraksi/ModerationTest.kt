/*
 * Drives the Moderation tab through the UI against the harness's backend replacement. Each test
 * signs in through openModeration, fills fields with app.type, presses buttons with click, and
 * then waits for list rows and status texts to appear. The admin tests also reach into the Room
 * cache through the SeuraksiDatabase DAO. They wait for syncing to stop, plant a sync-state row,
 * act, wait again and compare, so these steps must stay in this order.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.dalnerel.jamps.seuraksi.data.local.SeuraksiDatabase
import net.dalnerel.jamps.seuraksi.data.local.SyncStateEntity
import net.dalnerel.jamps.seuraksi.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The Moderation tab: a user reports, the admin (as the server was started with) assigns and resolves. */
@RunWith(AndroidJUnit4::class)
class ModerationTest {
    @get:Rule val app = AppHarness()
    /**
     * Lazy, so the user is created on first use inside a test, after the rule's apply() has
     * started the server; a plain initializer would run when the class is built, before the server
     * is up.
     */
    private val maija by lazy { app.createUser("maija@example.com", "Maija") }


    /**
     * Scrolls first because a button may sit below the visible part of a scrolling screen;
     * onNodeWithText fails if the text matches no node or several.
     */
    private fun click(text: String) = app.compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Returns the signed-in user's id, which adminActsOnReport needs as the key of the sync-state
     * row.
     */
    private fun openModeration(email: String): String {
        val id = app.launchSignedIn(email)
        click("Moderointi")
        app.waitForText("Ilmoitusjono")
        return id
    }

    private val dao get() = SeuraksiDatabase.get(app.context).cacheDao()
    private fun syncState(userId: String) = runBlocking { dao.observeSyncState(userId, "all").first() }
    /**
     * Syncing is over when no node shows the status_updating string, read from resources so the
     * check follows the app's own text.
     */
    private fun syncDone() = app.waitUntil {
        app.compose.onAllNodes(hasText(app.context.getString(R.string.status_updating))).fetchSemanticsNodes().isEmpty()
    }

    @Test fun reportsUserAndShowsFixedTextOnFailure() {
        openModeration(AppHarness.USER_EMAIL)
        app.type("Kohteen tunnus", maija.id)
        app.type("Syy", "Häirintä")
        click("Lähetä ilmoitus")
        app.waitForText("user ${maija.id}: Häirintä (open)")
        app.waitForText("Raportti lähetetty.")
        // Clears the reason typed above, so the second send has to fail and show the fixed failure
        // text.
        app.type("Syy", "") // the server refuses a report without a reason
        click("Lähetä ilmoitus")
        app.waitForText("Raportin lähetys epäonnistui.")
    }

    /** Assign (J69) and resolve (J70) reload the lists but leave the sync mark as it was. */
    private fun adminActsOnReport(button: String, status: String, done: String) {
        // Maija's report is filed straight through the API, so it is on the server before the
        // admin opens the tab.
        runBlocking { app.api.createReport(maija.token, "group", "g-1", "Roskapostia", "") }
        val admin = openModeration(AppHarness.ADMIN_EMAIL)
        app.waitForText("group g-1: Roskapostia (open)")
        // Waiting here keeps the first sync, which writes its own state, from landing after the
        // marker and changing it.
        syncDone()
        // A hand-made row that no real sync would write; if assigning or resolving recorded a
        // sync, the row read back would differ from it.
        val marker = SyncStateEntity(admin, "all", null, "merkki")
        runBlocking { dao.upsertSyncState(marker) }
        app.type("Ratkaisu", "Varoitus annettu")
        click(button)
        app.waitForText("group g-1: Roskapostia ($status)")
        app.waitForText(done)
        // Waits out any reload the action started before reading the row, so a late write would
        // still be caught.
        syncDone()
        assertEquals(marker, syncState(admin))
    }

    @Test fun adminAssignsReportWithoutMarkingSync() = adminActsOnReport("Ota käsittelyyn", "assigned", "Raportti otettu käsittelyyn.")

    @Test fun adminResolvesReportWithoutMarkingSync() = adminActsOnReport("Ratkaise", "resolved", "Raportti ratkaistu.")
}
