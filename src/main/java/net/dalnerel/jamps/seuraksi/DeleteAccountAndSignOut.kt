/*
 * Deletes the signed-in account on the server and, only when that succeeds, wipes all the screen
 * state the caller passes in, ends the session and sends navigation to the profile destination.
 * The caller owns every MutableState holder; this function only writes to them. On failure nothing
 * is cleared or navigated and only the status message changes, carrying the server's error text.
 * It suspends, so it must run inside a coroutine.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.navigation.AppDestination
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.ChatMessage
import net.dalnerel.jamps.seuraksi.network.Conversation
import net.dalnerel.jamps.seuraksi.network.Friend
import net.dalnerel.jamps.seuraksi.network.FriendRequest
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.HomeSnapshot
import net.dalnerel.jamps.seuraksi.network.MeSnapshot
import net.dalnerel.jamps.seuraksi.network.MeetingFeedback
import net.dalnerel.jamps.seuraksi.network.Report
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi
import net.dalnerel.jamps.seuraksi.network.TimeOption

internal suspend fun deleteAccountAndSignOut(
    api: SeuraksiApi,
    token: String,
    onSessionChange: (AuthSession?) -> Unit,
    navigationViewModel: AppNavigationViewModel,
    session: MutableState<AuthSession?>,
    me: MutableState<MeSnapshot?>,
    home: MutableState<HomeSnapshot?>,
    activities: MutableState<List<Activity>>,
    groups: MutableState<List<Group>>,
    timeOptions: MutableState<List<TimeOption>>,
    conversations: MutableState<List<Conversation>>,
    messages: MutableState<List<ChatMessage>>,
    activeConversation: MutableState<Conversation?>,
    friendRequests: MutableState<List<FriendRequest>>,
    friends: MutableState<List<Friend>>,
    myFeedback: MutableState<List<MeetingFeedback>>,
    myReports: MutableState<List<Report>>,
    adminReports: MutableState<List<Report>>,
    message: MutableState<String>
) {
    when (val result = api.deleteAccount(token)) {
        is ApiResult.Success -> {
            // The local session is nulled before the callback fires, so both this holder and
            // whatever the callback updates agree that nobody is signed in.
            session.value = null
            onSessionChange(null)
            // Each cached snapshot goes back to null and each list goes back to empty, so no
            // screen can still show data from the deleted account.
            me.value = null
            home.value = null
            activities.value = emptyList()
            groups.value = emptyList()
            timeOptions.value = emptyList()
            conversations.value = emptyList()
            messages.value = emptyList()
            // The open conversation is cleared together with the messages list, so no chat view is
            // left pointing at a conversation that no longer exists.
            activeConversation.value = null
            friendRequests.value = emptyList()
            friends.value = emptyList()
            myFeedback.value = emptyList()
            myReports.value = emptyList()
            adminReports.value = emptyList()
            // Navigation happens only after all state is cleared, so the profile screen opens with
            // nothing from the old account.
            navigationViewModel.navigate(AppDestination.Profile)
            // The confirmation is written last, after the other updates on the success path.
            message.value = "Tilisi on poistettu ja istunto suljettu."
        }
        is ApiResult.Error -> {
            message.value = "Tilin poisto epäonnistui: ${result.message}"
        }
    }
}
