/*
 * Tests the dating and discovery tabs against the harness server, with a second user, maija, as
 * the other side. The discovery test swaps in a Robolectric shadow of Geocoder, so a city name
 * resolves to fixed coordinates without a real geocoder. The screen's centre line is then matched
 * against those coordinates.
 */
package net.dalnerel.jamps.seuraksi

import android.location.Address
import android.location.Geocoder
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Locale
import kotlinx.coroutines.runBlocking
import net.dalnerel.jamps.seuraksi.network.ActivityDraft
import net.dalnerel.jamps.seuraksi.network.ProfileDraft
import net.dalnerel.jamps.seuraksi.testing.AppHarness
import net.dalnerel.jamps.seuraksi.testing.ok
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The phone's geocoder service: knows where Helsinki is. */
@Implements(Geocoder::class)
class HelsinkiGeocoder {
    /**
     * Only the exact name Helsinki resolves, to one address at 60.1699, 24.9384. Any other name
     * gives an empty list, and maxResults is not used.
     */
    @Implementation
    fun getFromLocationName(name: String, maxResults: Int): List<Address> =
        if (name != "Helsinki") emptyList() else listOf(Address(Locale.ROOT).apply { latitude = 60.1699; longitude = 24.9384 })
}

@RunWith(AndroidJUnit4::class)
class DatingTest {
    @get:Rule val app = AppHarness()
    /**
     * maija has the display name Maija, which the dating rows show.
     */
    private val maija by lazy { app.createUser("maija@example.com", "Maija") }

    private fun open(tab: String) {
        app.launchSignedIn()
        app.tap(tab)
    }


    @Test fun savesDatingProfile() {
        open("Deittailu")
        // Takes the only toggleable node on screen; a second one would make onNode fail.
        app.compose.onNode(isToggleable()).performClick()
        app.type("Esittely", "Pidän kävelyistä")
        app.tap("Tallenna dating-profiili")
        app.waitForText("Dating-profiili tallennettu.")
        // maija's discovery must list exactly my new bio.
        val seen = runBlocking { app.api.loadDatingDiscovery(maija.token).ok() }.items
        assertEquals(listOf("Pidän kävelyistä"), seen.map { it.bio })
    }

    @Test fun listsDatingProfilesAndSendsMessageRequest() {
        runBlocking { app.api.saveDatingProfile(maija.token, true, "Hei", "Seuraa") }
        open("Deittailu")
        // The row joins the display name and the two saved texts with middle dots.
        app.waitForText("Maija · Hei · Seuraa")
        app.type("Esittelyteksti", "Moi Maija!")
        app.tap("Lähetä viestipyyntö")
        app.waitForText("Viestipyyntö lähetetty.")
        val received = runBlocking { app.api.loadMessageRequests(maija.token).ok() }
        assertEquals(listOf("Moi Maija!"), received.map { it.introText })
    }

    @Test @Config(shadows = [HelsinkiGeocoder::class])
    fun discoveryLoadsMoreAndShowsCityCentre() {
        // Page size 1 with two activities: the first page shows Sulkapallo, created last, and
        // Lenkki appears only after load more.
        app.server.pageSize = 1
        runBlocking {
            val me = app.createUser(AppHarness.USER_EMAIL)
            // My profile's city, Helsinki, is what the shadow geocoder turns into the centre shown
            // on screen.
            app.api.saveProfile(me.token, ProfileDraft("Testaaja", "", 1990, null, emptyList(), "Helsinki"))
            for (title in listOf("Lenkki", "Sulkapallo")) app.api.createActivity(maija.token, ActivityDraft(title, "", "Helsinki"))
        }
        open("Löydä")
        app.waitForText("Keskipiste: 60.1699, 24.9384")
        app.waitForText("© OpenStreetMap-tekijät")
        app.waitForText("Sulkapallo", substring = true)
        assertTrue(app.compose.onAllNodes(hasText("Lenkki", substring = true)).fetchSemanticsNodes().isEmpty())
        app.tap("Lataa lisää")
        app.waitForText("Lenkki", substring = true)
        app.waitForText("Sulkapallo", substring = true)
    }
}
