/*
 * Drives the whole app through Robolectric and the Compose test APIs against the harness's
 * in-process server. It covers start-up, magic-link and password sign-in, stored sessions, token
 * renewal, offline cache, backend status, notifications, settings and push. Each test seeds server
 * state through app.api or app.server, launches the activity, then acts through the small helpers
 * below, which find nodes by visible label and scroll before clicking. Results are checked both on
 * screen and at their source: SecureStorage keys, the server's user records, plain shared
 * preferences or Robolectric shadows of Android services.
 */
package net.dalnerel.jamps.seuraksi

import android.Manifest
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasStateDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.PushRegistration
import net.dalnerel.jamps.seuraksi.network.SecureStorage
import net.dalnerel.jamps.seuraksi.network.ActivityDraft
import net.dalnerel.jamps.seuraksi.testing.AppHarness
import net.dalnerel.jamps.seuraksi.testing.ok
import net.dalnerel.jamps.seuraksi.testing.AppHarness.Companion.LOGIN_BUTTON
import net.dalnerel.jamps.seuraksi.testing.AppHarness.Companion.USER_EMAIL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** The shell: start, sign-in, session, refresh and cache, backend status, notifications, settings, push. */
@RunWith(AndroidJUnit4::class)
class AppShellTest {
    /**
     * JUnit builds a new test-class instance for every test, so each test gets its own AppHarness
     * instance.
     */
    @get:Rule val app = AppHarness()
    /**
     * lazy defers building SecureStorage until its first use inside a test body, which runs after
     * the rule has been applied. The tests read keys such as session_token, session_user_id and
     * email from it after the app has acted.
     */
    private val storage by lazy { SecureStorage(app.context) }

    /**
     * Matches the whole label, or part of it with substring, and requires a click action, so plain
     * text with the same words is skipped. onNode fails when more than one node matches, so each
     * label used here must be unique on screen.
     */
    private fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        app.compose.onNode(hasText(text, substring) and hasClickAction())

    /**
     * Scrolls the node into view before clicking, so buttons below the fold of a scrolling screen
     * can be reached. tab runs exactly the same call for tab labels.
     */
    private fun tap(text: String) = node(text).performScrollTo().performClick()
    private fun tab(text: String) = tap(text)

    /**
     * setClass makes the VIEW intent explicit, so it reaches MainActivity without intent-filter
     * matching. Whether the link's host and scheme are accepted is therefore left to the app,
     * which the foreign-link test needs.
     */
    private fun magicLink(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app.context, MainActivity::class.java)
    /**
     * single() throws unless exactly one server user has USER_EMAIL, so a second account for the
     * same address fails the test instead of being read.
     */
    private fun serverMe() = app.server.users.values.single { it.email == USER_EMAIL }
    /**
     * Returns launchSignedIn's result after switching to the Asetukset tab.
     */
    private fun openSettings() = app.launchSignedIn().also { tab("Asetukset") }
    /**
     * A snapshot with no waiting: an empty result only proves absence after another wait has
     * already shown that the screen settled.
     */
    private fun loginShown() = app.compose.onAllNodes(hasText(LOGIN_BUTTON)).fetchSemanticsNodes().isNotEmpty()

    @Test fun startShowsLoginAndAsksNotificationPermission() {
        app.launch().onActivity {
            // Only the first entry of the last permission request is checked.
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(it).lastRequestedPermission.requestedPermissions[0])
        }
        app.waitForText(LOGIN_BUTTON)
    }

    @Test fun magicLinkIntentSignsIn() {
        // devToken comes from the test server; !! fails the test at once if none was returned.
        val token = runBlocking { app.api.requestMagicLink(USER_EMAIL) }.ok().devToken!!
        app.launch(magicLink("https://app.example/seuraksi-auth/magic-link#token=$token"))
        app.waitForText("testaaja")
        assertEquals(app.server.userId(USER_EMAIL), storage.getString("session_user_id"))
    }

    @Test fun foreignOrShortMagicLinkSignsNobodyIn() {
        val token = runBlocking { app.api.requestMagicLink(USER_EMAIL) }.ok().devToken!!
        // A different host carrying a valid token must leave the login screen in place.
        app.launch(magicLink("https://evil.example/seuraksi-auth/magic-link#token=$token"))
        app.waitForText(LOGIN_BUTTON)
        // This link uses the app's own scheme, but the token is cut to its first 20 characters, so
        // it must fail too.
        app.launch(magicLink("seuraksi://auth/magic-link#token=${token.take(20)}"))
        app.waitForText(LOGIN_BUTTON)
        // Lets pending work from both launches finish before the token is checked on the server.
        app.compose.waitForIdle()
        // The app never used the token: it still verifies once.
        assertTrue(runBlocking { app.api.verifyMagicLink(token) } is ApiResult.Success)
    }

    @Test fun requestedMagicLinkTokenSignsIn() {
        app.launch()
        app.type("Sähköposti", USER_EMAIL)
        tap("Pyydä kirjautumislinkki")
        app.waitForText("Dev-token vastaanotettu. Voit kirjautua testipalveluun.")
        // The server's latest token for the address must appear on screen before the button that
        // signs in with it is tapped.
        app.waitForText(app.server.lastMagicToken(USER_EMAIL)!!)
        tap("Kirjaudu tunnuksella")
        app.waitForText("testaaja")
    }

    @Test fun testPasswordLoginShowsHome() {
        app.launchSignedIn()
        app.waitForText("testaaja")
        // The Koti node must carry the Valittu state description, which shows that the home tab is
        // the selected one.
        app.compose.onNode(hasText("Koti") and hasStateDescription("Valittu")).assertExists()
        assertEquals(USER_EMAIL, storage.getString("email"))
    }

    @Test fun sessionIsKeptAcrossRestartsOnlyWhenComplete() {
        app.launchSignedIn()
        app.launch()
        app.waitForText("testaaja")
        // loginShown is meaningful here because waitForText has just seen the user's name after
        // the restart.
        assertFalse(loginShown())
        // Removing only session_email leaves the stored session incomplete, and the next launch
        // must fall back to the login screen.
        storage.remove("session_email")
        app.launch()
        app.waitForText(LOGIN_BUTTON)
    }

    @Test fun expiredTokenIsRenewedAndStored() {
        app.launchSignedIn()
        val old = storage.getString("session_token")
        // Expires the server's access tokens, so the stored token no longer passes on the next
        // refresh.
        app.server.expireAccessTokens()
        tap("Päivitä")
        // Waits for renewal to overwrite the stored token, then for the progress label to go away.
        // Only then does the HTTP-error check below run, after the refresh has fully finished.
        app.waitUntil { storage.getString("session_token") != old }
        app.waitUntil { app.compose.onAllNodes(hasText("Päivitetään…")).fetchSemanticsNodes().isEmpty() }
        assertTrue(app.compose.onAllNodes(hasText("HTTP", substring = true)).fetchSemanticsNodes().isEmpty())
        assertNotEquals(old, storage.getString("session_token"))
    }

    @Test fun logoutReturnsToLogin() {
        app.launchSignedIn()
        tab("Asetukset")
        tap("Kirjaudu ulos")
        app.waitForText("Kirjauduttu ulos.")
        app.waitForText(LOGIN_BUTTON)
        // Sign-out must also clear the stored token, not only change the screen.
        assertNull(storage.getString("session_token"))
    }

    @Test fun pushMessagePostsNotificationAndTokenIsRegistered() {
        // The permission is granted before the service runs, so posting is permitted.
        shadowOf(app.context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(SeuraksiFirebaseMessagingService::class.java).create().get()
        // A message whose title and body bundle keys become the notification. single() also proves
        // that exactly one notification was posted.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("title", "Uusi viesti"); putString("body", "Hei") }))
        val posted = shadowOf(app.context.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("Uusi viesti", shadowOf(posted.single()).contentTitle)
        // The token arrives before anyone signs in. waitUntil then polls until the server lists it
        // among the signed-in user's devices.
        service.onNewToken("push-token-1")
        app.launchSignedIn()
        app.waitUntil {
            serverMe().devices.containsKey("push-token-1")
        }
    }

    @Test fun refreshShowsNewDataAndSyncTime() {
        val other = app.createUser("maija@example.com")
        app.launchSignedIn()
        // The count reads 0 before the other user's activity exists, so the later 1 can only come
        // from the refresh.
        app.waitForText("Aktiviteetteja 0", substring = true)
        runBlocking { app.api.createActivity(other.token, ActivityDraft(title = "Sulkapallo", description = "", city = "Helsinki")) }
        tap("Päivitä")
        app.waitForText("Aktiviteetteja 1", substring = true)
    }

    @Test fun cacheIsShownWhenBackendIsDown() {
        val other = app.createUser("maija@example.com")
        runBlocking { app.api.createActivity(other.token, ActivityDraft(title = "Sulkapallo", description = "", city = "Helsinki")) }
        app.launchSignedIn()
        app.waitForText("Aktiviteetteja 1", substring = true)
        // With the server stopped, the relaunch can only show the user and the count of 1 from
        // data kept during the first signed-in launch.
        app.server.stop()
        app.launch()
        app.waitForText("Ei yhteyttä palvelimeen")
        app.waitForText("testaaja")
        app.waitForText("Aktiviteetteja 1", substring = true)
    }

    @Test fun failedRefreshKeepsListsAndShowsError() {
        val other = app.createUser("maija@example.com")
        runBlocking { app.api.createActivity(other.token, ActivityDraft(title = "Sulkapallo", description = "", city = "Helsinki")) }
        app.launchSignedIn()
        // The server is stopped after the first load, so the lists already hold one activity when
        // the refresh fails, and that count must survive the error.
        app.server.stop()
        tap("Päivitä")
        app.waitForText("Verkkoyhteys epäonnistui. Näytetään mahdolliset vanhat tiedot.")
        app.waitForText("Yritä uudelleen")
        app.waitForText("Aktiviteetteja 1", substring = true)
    }

    @Test fun backendTabChecksAndFollowsConnectivity() {
        app.launchSignedIn()
        tab("Taustapalvelu")
        // The sync's own check is over once it shows, so no check in flight outlasts the lost network.
        app.waitForText("Online: Palvelin vastasi /seuraksi-health -polusta.")
        val connectivity = app.context.getSystemService(ConnectivityManager::class.java)
        // Every registered network callback gets onLost with a shadow network. Both the status
        // line and the offline banner must follow.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        app.waitForText("Offline: Verkkoyhteys ei ole käytettävissä.")
        app.waitForText("Ei yhteyttä palvelimeen")
        // onAvailable alone must bring the status back online, with no manual check.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        app.waitForText("Online: Palvelin vastasi /seuraksi-health -polusta.")
        // The network is still up but the server is gone, so a manual check must report Offline;
        // only the prefix is matched.
        app.server.stop()
        tap("Tarkista taustapalvelu")
        app.waitForText("Offline:", substring = true)
    }

    @Test fun notificationIsListedAndMarkedRead() {
        // Created before sign-in with USER_EMAIL, so the friend request targets the same account
        // the app then shows.
        val me = app.createUser(USER_EMAIL)
        runBlocking { app.api.requestFriend(app.createUser("maija@example.com").token, me.id) }
        app.launchSignedIn()
        tab("Ilmoitukset")
        app.waitForText("Lukemattomia: 1")
        tap("Merkitse luetuksi")
        app.waitForText("Lukemattomia: 0")
        // The server's own unread count must drop too, not only the number on screen.
        assertEquals(0, runBlocking { app.api.loadNotifications(me.token) }.ok().unreadCount)
    }

    @Test fun allNotificationsMarkedRead() {
        val me = app.createUser(USER_EMAIL)
        val other = app.createUser("maija@example.com")
        runBlocking {
            app.api.requestFriend(other.token, me.id)
            app.api.createMessageRequest(other.token, me.id, "Moi")
        }
        // Two unread notifications with a page size of 1: the first page shows one row while the
        // counter already says 2.
        app.server.pageSize = 1
        app.launchSignedIn()
        tab("Ilmoitukset")
        app.waitForText("Lukemattomia: 2")
        tap("Lataa lisää")
        // Two mark-read buttons show that the second page was merged in before mark-all, so the
        // final empty check covers both rows.
        app.waitUntil { app.compose.onAllNodes(hasText("Merkitse luetuksi")).fetchSemanticsNodes().size == 2 }
        tap("Merkitse kaikki luetuiksi")
        app.waitForText("Lukemattomia: 0")
        assertTrue(app.compose.onAllNodes(hasText("Merkitse luetuksi")).fetchSemanticsNodes().isEmpty())
    }

    @Test fun onlineStatusIsSaved() {
        openSettings()
        tap("Näytä online-tila")
        app.waitForText("Online-tila-asetus tallennettu.")
        // The switch starts on. One tap must turn it off both on screen and in the server's
        // showOnline.
        node("Näytä online-tila").assertIsOff()
        assertFalse(serverMe().showOnline)
    }

    @Test fun privacyIsSaved() {
        openSettings()
        tap("Yksityinen")
        app.waitForText("Tietosuoja-asetukset tallennettu.")
        // The Yksityinen option is stored on the server as private under profileVisibility.
        assertEquals("private", serverMe().privacy["profileVisibility"])
    }

    @Test fun notificationPreferencesAreSaved() {
        openSettings()
        tap("Viesti-ilmoitukset")
        app.waitForText("Ilmoitusasetukset tallennettu.")
        assertEquals(false, serverMe().prefs["messagesEnabled"])
    }

    @Test fun themeIsStoredOnDevice() {
        openSettings()
        tap("Tumma")
        // The theme is kept in plain shared preferences, under theme with the value Dark, rather
        // than in SecureStorage or on the server.
        val plain = app.context.getSharedPreferences("seuraksi_settings", Context.MODE_PRIVATE)
        app.waitUntil { plain.getString("theme", null) == "Dark" }
        // A relaunch must read the theme back and mark Tumma as selected.
        app.launch()
        tab("Asetukset")
        node("Tumma").assertIsSelected()
    }

    @Test fun exportGoesToClipboard() {
        openSettings()
        tap("Vie tiedot leikepöydälle")
        app.waitForText("Tietovienti kopioitiin leikepöydälle", substring = true)
        val clip = app.context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // Only the presence of exportedAt in the first clip item is checked, not the full export.
        assertTrue(clip.getItemAt(0).text.contains("exportedAt"))
    }

    @Test fun deletedAccountSignsOut() {
        openSettings()
        tap("Poista tili")
        app.waitForText("Tilisi on poistettu ja istunto suljettu.")
        app.waitForText(LOGIN_BUTTON)
        // The server must have dropped the user, not just ended the session.
        assertNull(app.server.userId(USER_EMAIL))
    }
}
