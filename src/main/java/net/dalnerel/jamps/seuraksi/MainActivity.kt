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
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.data.local.RoomOfflineRepository
import net.dalnerel.jamps.seuraksi.data.local.SeuraksiDatabase
import net.dalnerel.jamps.seuraksi.navigation.AppDestination
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ActivityInvite
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.BackendStatus
import net.dalnerel.jamps.seuraksi.network.BlockedUser
import net.dalnerel.jamps.seuraksi.network.CompletedActivity
import net.dalnerel.jamps.seuraksi.network.Conversation
import net.dalnerel.jamps.seuraksi.network.DatingSettings
import net.dalnerel.jamps.seuraksi.network.DiscoverySnapshot
import net.dalnerel.jamps.seuraksi.network.Friend
import net.dalnerel.jamps.seuraksi.network.FriendRequest
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.GroupDetail
import net.dalnerel.jamps.seuraksi.network.HomeSnapshot
import net.dalnerel.jamps.seuraksi.network.MeSnapshot
import net.dalnerel.jamps.seuraksi.network.MeetingFeedback
import net.dalnerel.jamps.seuraksi.network.MessageRequest
import net.dalnerel.jamps.seuraksi.network.NoShow
import net.dalnerel.jamps.seuraksi.network.NotificationPreferences
import net.dalnerel.jamps.seuraksi.network.NotificationSnapshot
import net.dalnerel.jamps.seuraksi.network.OfflineCache
import net.dalnerel.jamps.seuraksi.network.PrivacySettings
import net.dalnerel.jamps.seuraksi.network.ProfilePhoto
import net.dalnerel.jamps.seuraksi.network.PushRegistration
import net.dalnerel.jamps.seuraksi.network.Report
import net.dalnerel.jamps.seuraksi.network.SecureStorage
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi
import net.dalnerel.jamps.seuraksi.network.VoicePermission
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
            legacy = OfflineCache(plainPreferences)
        )
        setContent {
            // `remember` reads the stored theme once, on first composition. After that, only
            // `onThemeChanged` changes it.
            var theme by remember {
                mutableStateOf(AppTheme.fromStorage(plainPreferences.getString("theme", null)))
            }
            SeuraksiTheme(theme = theme) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    val api = SeuraksiApi(plainPreferences.getString("api_base_url", null) ?: "https://app.example")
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

/**
 * The whole UI: the Login screen while signed out, the tab row with the current tab's screen while
 * signed in. It holds every state the handlers take and runs the session's effects: auth for the
 * api, the magic link from the intent, the offline cache and a refresh per signed-in user, the push
 * token and connectivity.
 */
@Composable
internal fun SeuraksiApp(
    api: SeuraksiApi,
    initialSession: AuthSession?,
    onSessionChanged: (AuthSession?) -> Unit,
    secureStorage: SecureStorage,
    initialMagicLinkToken: String?,
    onMagicLinkTokenConsumed: () -> Unit,
    offlineRepository: OfflineRepository,
    currentTheme: AppTheme,
    onThemeChanged: (AppTheme) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The login fields start from what the last sign-in stored.
    val state = remember {
        SeuraksiState(initialSession, scope).apply {
            email.value = secureStorage.getString("email").orEmpty()
            password.value = secureStorage.getString("test_password").orEmpty()
            magicToken.value = secureStorage.getString("magic_token").orEmpty()
        }
    }
    val navigationViewModel: AppNavigationViewModel = viewModel()
    val context = LocalContext.current
    // Every session change reaches both the state and MainActivity, which stores it.
    val onSessionChange: (AuthSession?) -> Unit = { changed ->
        // A new sign-in starts with an empty message line; a renewed session keeps it.
        if (state.session.value == null && changed != null) state.message.value = ""
        state.session.value = changed
        onSessionChanged(changed)
    }
    val refresh: () -> Unit = { scope.launch { refreshState(scope, api, state, offlineRepository, onSessionChange) } }

    LaunchedEffect(api) {
        // The tokens are read at each request, so a renewed session is used from then on.
        api.configureAuth(
            accessTokenProvider = { state.session.value?.token },
            refreshTokenProvider = { state.session.value?.refreshToken },
            refreshedSessionHandler = onSessionChange,
        )
    }
    LaunchedEffect(initialMagicLinkToken) {
        val token = initialMagicLinkToken ?: return@LaunchedEffect
        when (val result = api.verifyMagicLink(token)) {
            is ApiResult.Success -> onSessionChange(result.value)
            is ApiResult.Error -> state.message.value = result.message
        }
        onMagicLinkTokenConsumed()
    }
    val userId = state.session.value?.userId
    LaunchedEffect(userId) {
        val active = state.session.value ?: return@LaunchedEffect
        // The cache is shown at once; its collectors end with this user's session.
        SyncCoordinator(
            offlineRepository, active, state.me, state.discovery, state.activities, state.groups,
            state.conversations, state.lastSyncedAt,
        )(this)
        launch {
            PushRegistration.tokenOrNull()?.let { api.registerPushDevice(active.token, it, BuildConfig.VERSION_NAME) }
        }
        refreshState(this, api, state, offlineRepository, onSessionChange)
    }
    DisposableEffect(api) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                scope.launch { updateBackendStatus(api, state.backendStatus, online = true) }
            }

            override fun onLost(network: Network) {
                scope.launch { updateBackendStatus(api, state.backendStatus, online = false) }
            }
        }
        connectivity.registerDefaultNetworkCallback(callback)
        onDispose { connectivity.unregisterNetworkCallback(callback) }
    }

    val session = state.session.value
    val current = navigationViewModel.current
    // The tab row stays at the top; the tab's content scrolls under it in one scrolling column, so
    // every node stays in the semantics tree.
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (session != null) {
            ScrollableTabRow(selectedTabIndex = current.ordinal, edgePadding = 0.dp) {
                AppDestination.entries.forEach { destination ->
                    val selected = destination == current
                    val description = stringResource(if (selected) R.string.tab_selected else R.string.tab_not_selected)
                    Tab(
                        selected = selected,
                        onClick = { navigationViewModel.navigate(destination) },
                        text = { Text(stringResource(destination.labelRes)) },
                        modifier = Modifier.semantics { stateDescription = description },
                    )
                }
            }
        }
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (session == null) {
                LoginScreen(api, state, secureStorage, onSessionChange)
            } else {
                when {
                    state.isSyncing.value -> Text(stringResource(R.string.status_updating))
                    state.lastSyncedAt.value != null ->
                        Text(stringResource(R.string.status_updated, state.lastSyncedAt.value.orEmpty()))
                }
                if (state.backendStatus.value is BackendStatus.Offline) {
                    Card {
                        Column(Modifier.padding(12.dp)) {
                            Text(stringResource(R.string.offline_title), style = MaterialTheme.typography.titleMedium)
                            Text(stringResource(R.string.offline_details))
                            Button(onClick = refresh) { Text(stringResource(R.string.retry)) }
                        }
                    }
                }
            }
            if (state.message.value.isNotBlank()) Text(state.message.value)
            if (session != null) {
                when (current) {
                    AppDestination.Home -> HomeScreen(state, refresh)
                    AppDestination.Activities -> ActivitiesScreen(api, state, offlineRepository, navigationViewModel, onSessionChange)
                    AppDestination.Scheduling -> SchedulingScreen(api, state, offlineRepository, navigationViewModel, onSessionChange)
                    AppDestination.Groups -> GroupsScreen(api, state, offlineRepository, navigationViewModel, onSessionChange)
                    AppDestination.Chat -> ChatScreen(api, state, offlineRepository, navigationViewModel, onSessionChange)
                    AppDestination.Friends -> FriendsScreen(api, state, offlineRepository, navigationViewModel, onSessionChange)
                    AppDestination.Dating -> DatingScreen(api, state, offlineRepository, navigationViewModel, onSessionChange)
                    AppDestination.Discovery -> DiscoveryScreen(api, state, offlineRepository, navigationViewModel, onSessionChange)
                    AppDestination.Notifications -> NotificationsScreen(api, state, session.token)
                    AppDestination.Profile -> ProfileScreen(api, state, offlineRepository, navigationViewModel, onSessionChange)
                    AppDestination.Feedback -> FeedbackScreen(api, state, offlineRepository, navigationViewModel, onSessionChange)
                    AppDestination.Moderation -> ModerationScreen(api, state, offlineRepository, navigationViewModel, onSessionChange)
                    AppDestination.Voice -> VoiceScreen(api, state, offlineRepository, navigationViewModel, onSessionChange)
                    AppDestination.Backend -> BackendScreen(api, state)
                    AppDestination.Settings -> SettingsScreen(
                        api, state, session.token, onSessionChange, navigationViewModel, currentTheme, onThemeChanged,
                    )
                }
                PublicProfileDialog(api, state)
            }
        }
    }
}

/** refreshSessionData with every holder of [state]. */
internal suspend fun refreshState(
    scope: CoroutineScope,
    api: SeuraksiApi,
    state: SeuraksiState,
    offlineRepository: OfflineRepository,
    onSessionChange: (AuthSession?) -> Unit,
    markSuccess: Boolean = true,
) = with(state) {
    refreshSessionData(scope, session, api, offlineRepository, onSessionChange, isSyncing, me, message, showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery, activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor, conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor, lastSyncedAt, backendStatus, markSuccess)
}

@Composable
private fun LoginScreen(
    api: SeuraksiApi,
    state: SeuraksiState,
    secureStorage: SecureStorage,
    onSessionChange: (AuthSession?) -> Unit,
) {
    val scope = state.scope
    Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
    Text(stringResource(R.string.tab_login), style = MaterialTheme.typography.titleMedium)
    OutlinedTextField(state.email.value, { state.email.value = it }, Modifier.fillMaxWidth(), label = { Text("Sähköposti") })
    Button(onClick = {
        scope.launch {
            requestMagicLinkAndStore(api, secureStorage, state.email, state.requestResult, state.magicToken, state.message)
        }
    }) { Text("Pyydä kirjautumislinkki") }
    OutlinedTextField(state.magicToken.value, { state.magicToken.value = it }, Modifier.fillMaxWidth(), label = { Text("Kirjautumistunnus") })
    Button(onClick = {
        scope.launch {
            when (val result = api.verifyMagicLink(state.magicToken.value.trim())) {
                is ApiResult.Success -> onSessionChange(result.value)
                is ApiResult.Error -> state.message.value = result.message
            }
        }
    }) { Text("Kirjaudu tunnuksella") }
    OutlinedTextField(
        state.password.value, { state.password.value = it }, Modifier.fillMaxWidth(),
        label = { Text("Testisalasana") }, visualTransformation = PasswordVisualTransformation(),
    )
    Button(onClick = {
        scope.launch {
            loginWithTestPasswordAndStore(api, secureStorage, onSessionChange, state.email, state.password, state.message)
        }
    }) { Text("Kirjaudu testisalasanalla") }
}

@Composable
private fun HomeScreen(state: SeuraksiState, onRefresh: () -> Unit) {
    state.me.value?.let { me ->
        Text(me.displayName ?: me.email, style = MaterialTheme.typography.titleLarge)
        me.city?.let { Text(it) }
        if (me.interests.isNotEmpty()) Text(me.interests.joinToString())
    }
    state.home.value?.let { home ->
        Text("Syötteessä ${home.feedItems}: aktiviteetteja ${home.activityItems}, ryhmiä ${home.groupItems}")
    }
    Text("Aktiviteetteja ${state.activities.value.size}, ryhmiä ${state.groups.value.size}, keskusteluja ${state.conversations.value.size}")
    Button(onClick = onRefresh) { Text(stringResource(R.string.refresh)) }
}

@Composable
private fun BackendScreen(api: SeuraksiApi, state: SeuraksiState) {
    val scope = state.scope
    Text(
        when (val status = state.backendStatus.value) {
            is BackendStatus.Online -> stringResource(R.string.status_online) + ": " + status.message
            is BackendStatus.Offline -> stringResource(R.string.status_offline) + ": " + status.message
            BackendStatus.Loading -> stringResource(R.string.backend_checking)
            null -> stringResource(R.string.status_connecting)
        }
    )
    Button(onClick = {
        scope.launch {
            state.backendStatus.value = BackendStatus.Loading
            state.backendStatus.value = api.checkBackend()
        }
    }) { Text(stringResource(R.string.check_backend)) }
}

@Composable
private fun NotificationsScreen(api: SeuraksiApi, state: SeuraksiState, token: String) {
    val scope = state.scope
    val notifications = state.notificationSnapshot.value?.notifications.orEmpty()
    Text(stringResource(R.string.unread_count, state.notificationSnapshot.value?.unreadCount ?: 0))
    Button(onClick = {
        scope.launch { markNotificationsRead(api, token, state.notificationSnapshot, state.message) }
    }) { Text(stringResource(R.string.mark_all_read)) }
    if (notifications.isEmpty()) Text(stringResource(R.string.no_notifications))
    notifications.forEach { notification ->
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp)) {
                Text(notification.title, style = MaterialTheme.typography.titleSmall)
                notification.body?.let { Text(it) }
                if (notification.readAt == null) {
                    TextButton(onClick = {
                        scope.launch { markNotificationReadInto(api, token, notification, state.notificationSnapshot, state.message) }
                    }) { Text(stringResource(R.string.mark_read)) }
                }
            }
        }
    }
    state.notificationSnapshot.value?.nextCursor?.let { cursor ->
        Button(onClick = {
            scope.launch {
                when (val page = api.loadNotifications(token, cursor)) {
                    is ApiResult.Success -> state.notificationSnapshot.value = page.value.copy(
                        notifications = state.notificationSnapshot.value?.notifications.orEmpty() + page.value.notifications,
                    )
                    is ApiResult.Error -> state.message.value = page.message
                }
            }
        }) { Text(stringResource(R.string.load_more)) }
    }
}

@Composable
private fun SettingsScreen(
    api: SeuraksiApi,
    state: SeuraksiState,
    token: String,
    onSessionChange: (AuthSession?) -> Unit,
    navigationViewModel: AppNavigationViewModel,
    currentTheme: AppTheme,
    onThemeChanged: (AppTheme) -> Unit,
) {
    val scope = state.scope
    val context = LocalContext.current
    ToggleRow("Näytä online-tila", state.showOnlineStatus.value) { visible ->
        scope.launch { savePresenceSettings(api, token, visible, state.showOnlineStatus, state.message) }
    }

    Text(stringResource(R.string.privacy), style = MaterialTheme.typography.titleMedium)
    val privacy = state.privacySettings.value ?: PrivacySettings()
    val savePrivacy: (PrivacySettings) -> Unit = { settings ->
        scope.launch { savePrivacySettings(api, token, settings, state.privacySettings, state.message) }
    }
    val visibility = listOf("public" to "Julkinen", "friends" to "Vain kaverit", "private" to "Yksityinen")
    val permission = listOf("everyone" to "Kaikki", "friends" to "Vain kaverit", "nobody" to "Ei kukaan")
    Choices("Profiilin näkyvyys", privacy.profileVisibility, visibility) { savePrivacy(privacy.copy(profileVisibility = it)) }
    Choices("Kuka voi lähettää viestin", privacy.messagePermission, permission) { savePrivacy(privacy.copy(messagePermission = it)) }
    Choices("Kuka voi lähettää kaveripyynnön", privacy.friendRequestPermission, permission) { savePrivacy(privacy.copy(friendRequestPermission = it)) }
    Choices("Kuka voi kutsua ryhmään", privacy.groupInvitePermission, permission) { savePrivacy(privacy.copy(groupInvitePermission = it)) }

    Text(stringResource(R.string.push_notifications), style = MaterialTheme.typography.titleMedium)
    val preferences = state.notificationPreferences.value ?: NotificationPreferences()
    val savePreferences: (NotificationPreferences) -> Unit = { changed ->
        scope.launch { saveNotificationPreferences(api, token, changed, state.notificationPreferences, state.message) }
    }
    ToggleRow("Push-ilmoitukset käytössä", preferences.pushEnabled) { savePreferences(preferences.copy(pushEnabled = it)) }
    ToggleRow("Viesti-ilmoitukset", preferences.messagesEnabled) { savePreferences(preferences.copy(messagesEnabled = it)) }
    ToggleRow("Kaveri-ilmoitukset", preferences.socialEnabled) { savePreferences(preferences.copy(socialEnabled = it)) }
    ToggleRow("Aktiviteetti-ilmoitukset", preferences.activitiesEnabled) { savePreferences(preferences.copy(activitiesEnabled = it)) }
    ToggleRow("Muistutukset", preferences.remindersEnabled) { savePreferences(preferences.copy(remindersEnabled = it)) }
    ToggleRow("Moderointi-ilmoitukset", preferences.moderationEnabled) { savePreferences(preferences.copy(moderationEnabled = it)) }

    Text(stringResource(R.string.appearance), style = MaterialTheme.typography.titleMedium)
    AppTheme.entries.forEach { theme ->
        Row(
            Modifier.fillMaxWidth().selectable(theme == currentTheme, role = Role.RadioButton) { onThemeChanged(theme) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(selected = theme == currentTheme, onClick = null)
            Text(stringResource(theme.labelRes))
        }
    }
    Text(stringResource(R.string.theme_saved_on_device))

    Button(onClick = { scope.launch { exportAccountToClipboard(api, token, context, state.message) } }) {
        Text("Vie tiedot leikepöydälle")
    }
    Button(onClick = {
        scope.launch {
            with(state) {
                deleteAccountAndSignOut(
                    api, token, onSessionChange, navigationViewModel, session, me, home, activities, groups,
                    timeOptions, conversations, messages, activeConversation, friendRequests, friends, myFeedback,
                    myReports, adminReports, message,
                )
            }
        }
    }) { Text("Poista tili") }
    Button(onClick = {
        scope.launch {
            with(state) {
                logoutAndClearState(
                    api, token, onSessionChange, session, me, home, activities, groups, groupDetail, timeOptions,
                    conversations, messages, activeConversation, friendRequests, friends, myFeedback, noShows,
                    myReports, adminReports, notificationSnapshot, message,
                )
            }
        }
    }) { Text("Kirjaudu ulos") }
}

@Composable
private fun ToggleRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
private fun Choices(title: String, selected: String, options: List<Pair<String, String>>, onSelect: (String) -> Unit) {
    Text(title)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (value, label) ->
            FilterChip(selected = value == selected, onClick = { onSelect(value) }, label = { Text(label) })
        }
    }
}

/**
 * Rejects one friend request, then reloads session data. Apart from api, token and requestId,
 * every parameter is passed straight through to refreshSessionData, so this list must change
 * whenever that function's parameters do. On an Error result, only message changes.
 */
internal suspend fun rejectFriendRequestAndRefresh(
    api: SeuraksiApi,
    token: String,
    requestId: String,
    message: MutableState<String>,
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    offlineRepository: OfflineRepository,
    onSessionChange: (AuthSession?) -> Unit,
    isSyncing: MutableState<Boolean>,
    me: MutableState<MeSnapshot?>,
    showOnlineStatus: MutableState<Boolean>,
    privacySettings: MutableState<PrivacySettings?>,
    notificationSnapshot: MutableState<NotificationSnapshot?>,
    notificationPreferences: MutableState<NotificationPreferences?>,
    profilePhotos: MutableState<List<ProfilePhoto>>,
    home: MutableState<HomeSnapshot?>,
    discovery: MutableState<DiscoverySnapshot?>,
    activities: MutableState<List<Activity>>,
    nextActivitiesCursor: MutableState<String?>,
    activityInvites: MutableState<List<ActivityInvite>>,
    completedActivities: MutableState<List<CompletedActivity>>,
    groups: MutableState<List<Group>>,
    nextGroupsCursor: MutableState<String?>,
    conversations: MutableState<List<Conversation>>,
    nextConversationsCursor: MutableState<String?>,
    messageRequests: MutableState<List<MessageRequest>>,
    friendRequests: MutableState<List<FriendRequest>>,
    nextFriendRequestsCursor: MutableState<String?>,
    friends: MutableState<List<Friend>>,
    nextFriendsCursor: MutableState<String?>,
    blocks: MutableState<List<BlockedUser>>,
    voicePermissions: MutableState<List<VoicePermission>>,
    datingSettings: MutableState<DatingSettings?>,
    myFeedback: MutableState<List<MeetingFeedback>>,
    nextFeedbackCursor: MutableState<String?>,
    noShows: MutableState<List<NoShow>>,
    nextNoShowsCursor: MutableState<String?>,
    myReports: MutableState<List<Report>>,
    nextMyReportsCursor: MutableState<String?>,
    adminReports: MutableState<List<Report>>,
    nextAdminReportsCursor: MutableState<String?>,
    lastSyncedAt: MutableState<String?>,
    backendStatus: MutableState<BackendStatus?>
) {
    // The reject call has to finish before anything else happens. Only a Success result leads to a
    // refresh, so a failed rejection leaves every piece of state except message exactly as it was.
    when (api.rejectFriendRequest(token, requestId)) {
        is ApiResult.Success -> {
            // The status text is written before the refresh starts. The refresh is passed the same
            // message state, so anything it writes there lands after this text and replaces it.
            message.value = "Kaveripyyntö hylätty."
            // The rejected request is never removed from friendRequests here, so it leaves the
            // list only through this refresh. Each list and its cursor is handed over as a pair,
            // so any reload goes through the same helper that fills the screen on a normal sync.
            refreshSessionData(
                scope = scope,
                session = session,
                api = api,
                offlineRepository = offlineRepository,
                onSessionChange = onSessionChange,
                isSyncing = isSyncing,
                me = me,
                message = message,
                showOnlineStatus = showOnlineStatus,
                privacySettings = privacySettings,
                notificationSnapshot = notificationSnapshot,
                notificationPreferences = notificationPreferences,
                profilePhotos = profilePhotos,
                home = home,
                discovery = discovery,
                activities = activities,
                nextActivitiesCursor = nextActivitiesCursor,
                activityInvites = activityInvites,
                completedActivities = completedActivities,
                groups = groups,
                nextGroupsCursor = nextGroupsCursor,
                conversations = conversations,
                nextConversationsCursor = nextConversationsCursor,
                messageRequests = messageRequests,
                friendRequests = friendRequests,
                nextFriendRequestsCursor = nextFriendRequestsCursor,
                friends = friends,
                nextFriendsCursor = nextFriendsCursor,
                blocks = blocks,
                voicePermissions = voicePermissions,
                datingSettings = datingSettings,
                myFeedback = myFeedback,
                nextFeedbackCursor = nextFeedbackCursor,
                noShows = noShows,
                nextNoShowsCursor = nextNoShowsCursor,
                myReports = myReports,
                nextMyReportsCursor = nextMyReportsCursor,
                adminReports = adminReports,
                nextAdminReportsCursor = nextAdminReportsCursor,
                lastSyncedAt = lastSyncedAt,
                backendStatus = backendStatus
            )
        }
        is ApiResult.Error -> message.value = "Hylkäys epäonnistui."
    }
}

/**
 * Bans userId from the group with the given token, then resyncs the whole session on success.
 * Almost every parameter is passed straight through to refreshSessionData; only api, token, group,
 * userId, message and groupDetail are used directly here.
 */
internal suspend fun banMemberAndRefresh(
    api: SeuraksiApi,
    token: String,
    group: Group,
    userId: String,
    message: MutableState<String>,
    groupDetail: MutableState<GroupDetail?>,
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    offlineRepository: OfflineRepository,
    onSessionChange: (AuthSession?) -> Unit,
    isSyncing: MutableState<Boolean>,
    me: MutableState<MeSnapshot?>,
    showOnlineStatus: MutableState<Boolean>,
    privacySettings: MutableState<PrivacySettings?>,
    notificationSnapshot: MutableState<NotificationSnapshot?>,
    notificationPreferences: MutableState<NotificationPreferences?>,
    profilePhotos: MutableState<List<ProfilePhoto>>,
    home: MutableState<HomeSnapshot?>,
    discovery: MutableState<DiscoverySnapshot?>,
    activities: MutableState<List<Activity>>,
    nextActivitiesCursor: MutableState<String?>,
    activityInvites: MutableState<List<ActivityInvite>>,
    completedActivities: MutableState<List<CompletedActivity>>,
    groups: MutableState<List<Group>>,
    nextGroupsCursor: MutableState<String?>,
    conversations: MutableState<List<Conversation>>,
    nextConversationsCursor: MutableState<String?>,
    messageRequests: MutableState<List<MessageRequest>>,
    friendRequests: MutableState<List<FriendRequest>>,
    nextFriendRequestsCursor: MutableState<String?>,
    friends: MutableState<List<Friend>>,
    nextFriendsCursor: MutableState<String?>,
    blocks: MutableState<List<BlockedUser>>,
    voicePermissions: MutableState<List<VoicePermission>>,
    datingSettings: MutableState<DatingSettings?>,
    myFeedback: MutableState<List<MeetingFeedback>>,
    nextFeedbackCursor: MutableState<String?>,
    noShows: MutableState<List<NoShow>>,
    nextNoShowsCursor: MutableState<String?>,
    myReports: MutableState<List<Report>>,
    nextMyReportsCursor: MutableState<String?>,
    adminReports: MutableState<List<Report>>,
    nextAdminReportsCursor: MutableState<String?>,
    lastSyncedAt: MutableState<String?>,
    backendStatus: MutableState<BackendStatus?>,
) {
    // Only Success and Error are handled. On Error nothing is cleared or refreshed, so groupDetail
    // still shows the member and only the error text changes.
    when (val banResult = api.banFromGroup(token, group.id, userId)) {
        is ApiResult.Success -> {
            // refreshSessionData gets this same message state, so any text it writes later
            // replaces this confirmation.
            message.value = "Jäsen bannattu ryhmästä."
            // Drop the cached detail so the group is reloaded without the banned member
            groupDetail.value = null
            // The whole session snapshot is reloaded rather than the groups list being patched
            // locally. Every list and its paging cursor is handed over, so they are replaced
            // together and stay consistent.
            refreshSessionData(
                scope = scope,
                session = session,
                api = api,
                offlineRepository = offlineRepository,
                onSessionChange = onSessionChange,
                isSyncing = isSyncing,
                me = me,
                message = message,
                showOnlineStatus = showOnlineStatus,
                privacySettings = privacySettings,
                notificationSnapshot = notificationSnapshot,
                notificationPreferences = notificationPreferences,
                profilePhotos = profilePhotos,
                home = home,
                discovery = discovery,
                activities = activities,
                nextActivitiesCursor = nextActivitiesCursor,
                activityInvites = activityInvites,
                completedActivities = completedActivities,
                groups = groups,
                nextGroupsCursor = nextGroupsCursor,
                conversations = conversations,
                nextConversationsCursor = nextConversationsCursor,
                messageRequests = messageRequests,
                friendRequests = friendRequests,
                nextFriendRequestsCursor = nextFriendRequestsCursor,
                friends = friends,
                nextFriendsCursor = nextFriendsCursor,
                blocks = blocks,
                voicePermissions = voicePermissions,
                datingSettings = datingSettings,
                myFeedback = myFeedback,
                nextFeedbackCursor = nextFeedbackCursor,
                noShows = noShows,
                nextNoShowsCursor = nextNoShowsCursor,
                myReports = myReports,
                nextMyReportsCursor = nextMyReportsCursor,
                adminReports = adminReports,
                nextAdminReportsCursor = nextAdminReportsCursor,
                lastSyncedAt = lastSyncedAt,
                backendStatus = backendStatus,
            )
        }
        is ApiResult.Error -> message.value = banResult.message
    }
}
