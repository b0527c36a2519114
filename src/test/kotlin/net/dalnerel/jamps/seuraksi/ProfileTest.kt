/*
 * Exercises the Profile tab end to end. Edits are typed and saved through the UI, then checked on
 * screen and on the server through the harness's API client with the user's token. Photo tests
 * fake the system picker under Robolectric: pickPhoto serves the given bytes from a content URI
 * and answers the picker's start-for-result with that URI. The user is created lazily, once the
 * rule has started the server.
 */
package net.dalnerel.jamps.seuraksi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import net.dalnerel.jamps.seuraksi.testing.AppHarness
import net.dalnerel.jamps.seuraksi.testing.ok
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory

@RunWith(AndroidJUnit4::class)
class ProfileTest {
    @get:Rule val app = AppHarness()
    private val me by lazy { app.createUser(AppHarness.USER_EMAIL) }

    private fun openProfile() {
        app.launchSignedIn()
        app.tap("Profiili")
        app.waitForText("Profiilin työkalut")
    }


    /** Picks [bytes] in the photo picker. */
    private fun pickPhoto(bytes: ByteArray) {
        // Any content URI works here; the shadow content resolver answers reads of it with the
        // registered stream.
        val uri = Uri.parse("content://net.dalnerel.jamps.seuraksi.test/kuva/1")
        shadowOf(app.context.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        app.tap("Lisää kuva")
        // Must run after the tap has started the picker, because the shadow hands back the last
        // activity started for result. The app then receives RESULT_OK with the URI as the
        // intent's data, as it would from a real picker.
        app.scenario!!.onActivity {
            val picker = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    /**
     * Reads the server's view rather than the screen, so the asserts show what was really stored.
     */
    private fun myPhotos() = runBlocking { app.api.loadMyPhotos(me.token).ok() }

    @Test fun savesProfile() {
        openProfile()
        app.type("Näyttönimi", "Taavi")
        app.type("Syntymävuosi", "1990")
        // The text "shakki, kävely" is expected to reach the server as two interests, split at the
        // comma with the space trimmed.
        app.type("Kiinnostukset (pilkuin eroteltuna)", "shakki, kävely")
        app.type("Kaupunki", "Tampere")
        app.tap("Tallenna profiili")
        app.waitForText("Profiili tallennettu.")
        // The header joins display name, email and city with middle dots.
        app.waitForText("Taavi · testaaja@example.com · Tampere")
        assertEquals(listOf("shakki", "kävely"), runBlocking { app.api.loadMe(me.token).ok() }.interests)
    }

    /** The save and its refresh run in the app's scope: a tab switch right after loses neither. */
    @Test fun saveOutlivesTabSwitch() {
        openProfile()
        app.type("Näyttönimi", "Taavi")
        app.type("Syntymävuosi", "1990")
        app.type("Kaupunki", "Tampere")
        app.tap("Tallenna profiili")
        // The tab switch comes straight after the save, without waiting for its confirmation,
        // which is what this test checks.
        app.tap("Koti")
        app.waitForText("Tampere")
        assertEquals("Tampere", runBlocking { app.api.loadMe(me.token).ok() }.city)
    }

    @Test fun addsPhotoFromPicker() {
        openProfile()
        pickPhoto(png())
        app.waitForText("Profiilikuva lisätty.")
        app.waitForText("Kuva 1 (image/png)")
        assertEquals(listOf("image/png"), myPhotos().map { it.mimeType })
    }

    @Test fun unreadablePhotoIsNotUploaded() {
        // By default Robolectric decodes any bytes into a bitmap; turning that off lets the
        // non-image bytes below fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        openProfile()
        pickPhoto("ei kuva".toByteArray())
        app.waitForText("Kuvaa ei voitu lukea.")
        // No upload reached the server, so the photo list stays empty.
        assertEquals(0, myPhotos().size)
    }

    @Test fun deletesPhoto() {
        // Seeds one photo on the server, so the profile opens with a row and a delete button.
        runBlocking { app.api.uploadProfilePhoto(me.token, "image/png", png()) }
        openProfile()
        app.tap("Poista kuva")
        app.waitForText("Profiilikuva poistettu.")
        // The confirmation alone doesn't prove the list was reloaded, so the test also waits for
        // the row to disappear.
        app.waitUntil { app.compose.onAllNodes(hasText("Kuva 1 (image/png)")).fetchSemanticsNodes().isEmpty() }
        assertEquals(0, myPhotos().size)
    }
}
