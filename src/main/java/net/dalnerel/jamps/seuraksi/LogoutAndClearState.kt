/*
 * Ends a signed-in session by asking the server to log out and, only once the server reports
 * success, wiping every piece of per-user Compose state the caller passes in. The caller owns all
 * the state holders and the token, and this function only writes to them. On a failed logout
 * nothing is cleared: the session and all loaded data stay as they were, and only the status text
 * changes.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.ChatMessage
import net.dalnerel.jamps.seuraksi.network.Conversation
import net.dalnerel.jamps.seuraksi.network.Friend
import net.dalnerel.jamps.seuraksi.network.FriendRequest
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.GroupDetail
import net.dalnerel.jamps.seuraksi.network.HomeSnapshot
import net.dalnerel.jamps.seuraksi.network.MeSnapshot
import net.dalnerel.jamps.seuraksi.network.MeetingFeedback
import net.dalnerel.jamps.seuraksi.network.NoShow
import net.dalnerel.jamps.seuraksi.network.NotificationSnapshot
import net.dalnerel.jamps.seuraksi.network.Report
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi
import net.dalnerel.jamps.seuraksi.network.TimeOption

/**
 * Each list holder is reset to an empty list and each single-object holder to null, except
 * notificationSnapshot. The function suspends only for the logout request, and every write happens
 * after it returns.
 */
suspend fun logoutAndClearState(
    api: SeuraksiApi,
    token: String,
    onSessionChange: (AuthSession?) -> Unit,
    session: MutableState<AuthSession?>,
    me: MutableState<MeSnapshot?>,
    home: MutableState<HomeSnapshot?>,
    activities: MutableState<List<Activity>>,
    groups: MutableState<List<Group>>,
    groupDetail: MutableState<GroupDetail?>,
    timeOptions: MutableState<List<TimeOption>>,
    conversations: MutableState<List<Conversation>>,
    messages: MutableState<List<ChatMessage>>,
    activeConversation: MutableState<Conversation?>,
    friendRequests: MutableState<List<FriendRequest>>,
    friends: MutableState<List<Friend>>,
    myFeedback: MutableState<List<MeetingFeedback>>,
    noShows: MutableState<List<NoShow>>,
    myReports: MutableState<List<Report>>,
    adminReports: MutableState<List<Report>>,
    notificationSnapshot: MutableState<NotificationSnapshot?>,
    message: MutableState<String>
) {
    // The call happens before any local clearing, so an error leaves the user fully signed in and
    // still able to retry with the same token.
    when (val result = api.logout(token)) {
        is ApiResult.Success -> {
            // The session holder is cleared before the callback runs, so any code triggered by
            // onSessionChange(null) already sees a null session.
            session.value = null
            onSessionChange(null)
            me.value = null
            home.value = null
            activities.value = emptyList()
            groups.value = emptyList()
            groupDetail.value = null
            timeOptions.value = emptyList()
            conversations.value = emptyList()
            messages.value = emptyList()
            activeConversation.value = null
            friendRequests.value = emptyList()
            friends.value = emptyList()
            myFeedback.value = emptyList()
            noShows.value = emptyList()
            myReports.value = emptyList()
            adminReports.value = emptyList()
            // Unlike the other nullable holders, this one gets a non-null snapshot with an empty
            // list and 0, so readers of it after logout need no null check.
            notificationSnapshot.value = NotificationSnapshot(emptyList(), 0)
            // This fixed text is written last, after all data is cleared. The error branch instead
            // shows the server-supplied message.
            message.value = "Kirjauduttu ulos."
        }

        is ApiResult.Error -> message.value = result.message
    }
}
