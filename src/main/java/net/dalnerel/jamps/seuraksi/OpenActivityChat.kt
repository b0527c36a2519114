/*
 * Opens the conversation attached to an activity, makes it the active conversation, loads its
 * messages and then moves to the chat screen. These steps run in that order and only when the
 * server returns a conversation. On error only the message text is set.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.navigation.AppDestination
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.BackendStatus
import net.dalnerel.jamps.seuraksi.network.ChatMessage
import net.dalnerel.jamps.seuraksi.network.Conversation
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun openActivityChat(
    api: SeuraksiApi,
    token: String,
    activity: Activity,
    navigationViewModel: AppNavigationViewModel,
    activeConversation: MutableState<Conversation?>,
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    backendStatus: MutableState<BackendStatus?>,
    offlineRepository: OfflineRepository,
    messages: MutableState<List<ChatMessage>>,
    message: MutableState<String>,
    nextMessagesCursor: MutableState<String?>
) {
    when (val result = api.openConversation(token, "activity", activity.id)) {
        is ApiResult.Success -> {
            activeConversation.value = result.value
            // The arguments are positional, so their order must match refreshMessages' parameters.
            // Messages are loaded for the returned conversation's id, not the activity's id, and
            // nextMessagesCursor is handed over with them.
            refreshMessages(
                scope,
                session,
                backendStatus,
                offlineRepository,
                messages,
                message,
                api,
                nextMessagesCursor,
                result.value.id
            )
            // This is reached only after activeConversation is set, so the chat screen opens once
            // the conversation it shows is known.
            navigationViewModel.navigate(AppDestination.Chat)
        }
        is ApiResult.Error -> message.value = result.message
    }
}
