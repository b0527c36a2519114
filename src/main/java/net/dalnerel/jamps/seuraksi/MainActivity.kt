/*
 * Handles the app's single activity: it starts the map library and crash reporting, asks for
 * notification permission, and builds the settings, secure storage and offline repository that the
 * Compose UI needs. The whole UI comes from `SeuraksiApp`, which gets the API client and a session
 * rebuilt from secure storage. It also gets callbacks that write session and theme changes back to
 * storage. Magic-link tokens can arrive on the launch intent or on later intents. They are held in
 * Compose state so that `SeuraksiApp` recomposes with each new token until it reports the token as
 * used.
 */
package net.dalnerel.jamps.seuraksi

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.google.firebase.crashlytics.FirebaseCrashlytics
import net.dalnerel.jamps.seuraksi.data.local.RoomOfflineRepository
import net.dalnerel.jamps.seuraksi.data.local.SeuraksiDatabase
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.OfflineCache
import net.dalnerel.jamps.seuraksi.network.SecureStorage
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi
import net.dalnerel.jamps.seuraksi.ui.theme.AppTheme
import net.dalnerel.jamps.seuraksi.ui.theme.SeuraksiTheme
import org.maplibre.android.MapLibre
import org.maplibre.android.RenderingEngine
import org.maplibre.android.WellKnownTileServer

class MainActivity : ComponentActivity() {
    /**
     * Compose state, so setting it from `onNewIntent` recomposes the UI with the new token, and
     * `onMagicLinkTokenConsumed` sets it back to null.
     */
    private var incomingMagicLinkToken by mutableStateOf<String?>(null)
    /**
     * Registered as a field because `registerForActivityResult` must be called before the activity
     * is started. The result is ignored, and the messaging service checks the permission again
     * before it posts anything.
     */
    private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        incomingMagicLinkToken = magicLinkToken(intent)
        // MapLibre is initialised before `setContent`, so map composables find the instance ready.
        MapLibre.getInstance(this, null, WellKnownTileServer.MapLibre, RenderingEngine.Type.OPENGL)
        FirebaseCrashlytics.getInstance()
            .setCrashlyticsCollectionEnabled(!BuildConfig.DEBUG)
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        // Plain preferences hold the theme and back the legacy offline cache. Session data goes
        // only to `SecureStorage`.
        val plainPreferences = getSharedPreferences("seuraksi_settings", Context.MODE_PRIVATE)
        val securePreferences = SecureStorage(this)
        val offlineRepository = RoomOfflineRepository(
            dao = SeuraksiDatabase.get(this).cacheDao(),
            legacyCache = OfflineCache(plainPreferences)
        )
        setContent {
            // `remember` reads the stored theme once, on first composition. After that, only
            // `onThemeChanged` changes it.
            var theme by remember {
                mutableStateOf(AppTheme.fromStorage(plainPreferences.getString("theme", null)))
            }
            SeuraksiTheme(theme = theme) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    val api = SeuraksiApi("https://app.example")
                    // A saved session is rebuilt only when the token, user id and email are all
                    // stored. The refresh token is optional and may be null.
                    val savedSession = securePreferences.getString("session_token")?.let { token ->
                        val userId = securePreferences.getString("session_user_id")
                        val email = securePreferences.getString("session_email")
                        if (userId != null && email != null) {
                            AuthSession(
                                token = token,
                                refreshToken = securePreferences.getString("refresh_token"),
                                userId = userId,
                                email = email,
                            )
                        } else null
                    }
                    SeuraksiApp(
                        api = api,
                        initialSession = savedSession,
                        onSessionChanged = { session ->
                            if (session == null) {
                                // Signing out removes all four session keys together, so no
                                // partial session can be rebuilt at the next start.
                                securePreferences.remove(
                                    "session_token",
                                    "refresh_token",
                                    "session_user_id",
                                    "session_email",
                                )
                            } else {
                                securePreferences.putString("session_token", session.token)
                                // If the refresh token is null, nothing is written, and any
                                // refresh token stored earlier stays in place.
                                session.refreshToken?.let {
                                    securePreferences.putString("refresh_token", it)
                                }
                                securePreferences.putString("session_user_id", session.userId)
                                securePreferences.putString("session_email", session.email)
                            }
                        },
                        secureStorage = securePreferences,
                        initialMagicLinkToken = incomingMagicLinkToken,
                        onMagicLinkTokenConsumed = { incomingMagicLinkToken = null },
                        offlineRepository = offlineRepository,
                        currentTheme = theme,
                        onThemeChanged = { selected ->
                            theme = selected
                            plainPreferences.edit().putString("theme", selected.name).apply()
                        },
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // `setIntent` makes later `intent` reads return the newest intent, not the one the
        // activity was launched with.
        setIntent(intent)
        // A later intent with no valid magic link sets the state to null and replaces any token
        // not yet used.
        incomingMagicLinkToken = magicLinkToken(intent)
    }

    // Extracts the token from the URI fragment of an https or app-scheme magic link.
    private fun magicLinkToken(intent: Intent?): String? {
        val data = intent?.data ?: return null
        val httpsMatch = data.scheme == "https" &&
            data.host == "app.example" &&
            data.path == "/seuraksi-auth/magic-link"
        val appMatch = data.scheme == "seuraksi" && data.host == "auth" && data.path == "/magic-link"
        // Both the https form and the app-scheme form must match the scheme, host and path
        // exactly. Any other URI yields no token.
        if (!httpsMatch && !appMatch) return null
        val token = data.fragment
            ?.split("&")
            ?.firstOrNull { it.startsWith("token=") }
            ?.removePrefix("token=")
            ?.let(Uri::decode)
        // For example, the fragment "a=1&token=abc%2Bdef" splits into two parts and gives
        // "abc%2Bdef", which decodes to "abc+def". That is only 7 characters, so null is returned.
        // Only tokens of 32 or more characters get through.
        return token?.takeIf { it.length >= 32 }
    }
}
