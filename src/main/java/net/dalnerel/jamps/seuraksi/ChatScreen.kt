/*
 * Renders the chat tab: loaded conversations with open and load-more buttons, the active
 * conversation's messages with delete, paging and text or image sending, and the incoming message
 * requests. The active conversation lives in state.activeConversation; choosing one sets it and
 * calls refreshMessages, while a LaunchedEffect keyed on the user and conversation id passes the
 * offline repository's message flow to MessagesCollector built on state.messages, which is what
 * the list draws. Actions run through withToken with SeuraksiState as receiver, so helpers read
 * and write the same holders the screen renders.
 */
package net.dalnerel.jamps.seuraksi

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

// Conversations with load more, the open conversation's messages (kept live from the offline
// repository), sending text and images, deleting messages, and my message requests.
@Composable
internal fun ChatScreen(
    api: SeuraksiApi,
    state: SeuraksiState,
    offlineRepository: OfflineRepository,
    navigationViewModel: AppNavigationViewModel,
    onSessionChange: (AuthSession?) -> Unit,
) {
    val scope = state.scope
    // Needed by sendChatImage and for asking the content resolver for a picked file's MIME type.
    val context = LocalContext.current
    // Held as the MutableState object, not by delegation, so the send handler can read the current
    // value after the send finishes and compare it with what was sent.
    val text = remember { mutableStateOf("") }
    fun withToken(block: suspend SeuraksiState.(String) -> Unit) = state.withToken(scope, block)
    // Read once per composition: the handlers below close over this value, while the picker
    // callback rereads the holder.
    val active = state.activeConversation.value
    val userId = state.session.value?.userId
    // Keyed on user and conversation id, so switching conversation or account cancels the previous
    // call and starts a new one; with either missing nothing runs and messages keeps what it held.
    LaunchedEffect(userId, active?.id) {
        if (userId != null && active != null) {
            // Runs inside the effect's coroutine, so cancellation on a key change or on leaving
            // composition is what ends it.
            MessagesCollector(state.messages)(offlineRepository.observeMessages(userId, active.id))
        }
    }
    // Reads the active conversation when the result arrives rather than using active, so the image
    // goes to whichever conversation is open then. A null uri means the picker was dismissed and
    // nothing is sent.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        val conversation = state.activeConversation.value
        if (uri != null && conversation != null) {
            // it is the token; the MIME type falls back to image/jpeg when the resolver reports
            // none.
            withToken {
                sendChatImage(
                    context, uri, api, it, conversation, context.contentResolver.getType(uri) ?: "image/jpeg",
                    message, scope, session, backendStatus, offlineRepository, messages, nextMessagesCursor,
                    onSessionChange, isSyncing, me, showOnlineStatus,
                    privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                    activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                    conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                    friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                    noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                    lastSyncedAt,
                )
            }
        }
    }
    // SeuraksiApp's column scrolls the whole tab.
    Column {
        Text(stringResource(R.string.chat_title))
        // Counts the loaded conversations only, not a server total.
        Text(stringResource(R.string.conversations_count, state.conversations.value.size))
        state.conversations.value.forEach { conversation ->
            Text(conversation.title)
            // Setting the active conversation recomposes and restarts the effect above when the id
            // differs; tapping the already open one keeps it running. refreshMessages then loads
            // from the server.
            TextButton(onClick = {
                state.activeConversation.value = conversation
                withToken {
                    refreshMessages(scope, session, backendStatus, offlineRepository, messages, message, api, nextMessagesCursor, conversation.id)
                }
            }) { Text(stringResource(R.string.open_chat)) }
        }
        // As with activities, a null cursor hides the button.
        if (state.nextConversationsCursor.value != null) {
            Button(onClick = {
                withToken {
                    when (val result = api.loadConversations(it, nextConversationsCursor.value)) {
                        is ApiResult.Success -> {
                            // Appends the page and advances the cursor only on success; an error
                            // leaves both, so the same page can be retried.
                            conversations.value = conversations.value + result.value.conversations
                            nextConversationsCursor.value = result.value.nextCursor
                        }
                        is ApiResult.Error -> message.value = result.message
                    }
                }
            }) { Text(stringResource(R.string.load_more)) }
        }
        if (active != null) {
            Text(active.title)
            if (state.messages.value.isEmpty()) Text(stringResource(R.string.no_messages))
            state.messages.value.forEach { chatMessage ->
                Text("${chatMessage.senderEmail ?: chatMessage.senderUserId}: ${chatMessage.body}" + if (chatMessage.imageId != null) " [kuva]" else "")
                // Drawn only when the message carries a URL, with the session token passed along.
                chatMessage.imageUrl?.let { RemoteImage(it, state.session.value?.token, "Kuva") }
                // Only my own messages can be deleted for everyone.
                val mine = chatMessage.senderUserId == userId
                // For someone else's message mine is false, so only the pair with false survives
                // and the sole button is Poista minulta; my own messages get both, and forEveryone
                // goes to the helper unchanged.
                listOf(false to "Poista minulta", true to "Poista kaikilta").filter { mine || !it.first }.forEach { (forEveryone, label) ->
                    TextButton(onClick = {
                        withToken {
                            deleteMessageAndRefresh(
                                api, it, active, chatMessage, forEveryone,
                                message, scope, session, backendStatus, offlineRepository, messages, nextMessagesCursor,
                                onSessionChange, isSyncing, me, showOnlineStatus,
                                privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                                activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                                conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                                friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                                noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                                lastSyncedAt,
                            )
                        }
                    }) { Text(label) }
                }
            }
            // Older messages are merged one by one into the live list.
            if (state.nextMessagesCursor.value != null) {
                // Makes a fresh handler for each page; the cursor moves only after the whole page
                // has been handled, and on error it stays so the same page can be requested again.
                Button(onClick = {
                    withToken {
                        when (val result = api.loadMessages(it, active.id, nextMessagesCursor.value)) {
                            is ApiResult.Success -> {
                                val handler = ChatMessageHandler(messages)
                                result.value.messages.forEach { older -> handler(older) }
                                nextMessagesCursor.value = result.value.nextCursor
                            }
                            is ApiResult.Error -> message.value = result.message
                        }
                    }
                }) { Text(stringResource(R.string.load_more)) }
            }
            Text(stringResource(R.string.chat_tools))
            OutlinedTextField(text.value, { text.value = it }, label = { Text("Viesti") })
            // The text is copied before the launch, so the send uses what the field held at tap
            // time and the later check can tell whether more was typed.
            Button(onClick = {
                val sent = text.value
                withToken {
                    sendMessageAndRefresh(
                        api, it, active, sent,
                        message, scope, session, backendStatus, offlineRepository, messages, nextMessagesCursor,
                        onSessionChange, isSyncing, me, showOnlineStatus,
                        privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                        activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                        conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                        friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                        noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                        lastSyncedAt,
                    )
                    // Emptied once sent, unless something new was typed meanwhile; a failed send keeps it.
                    if (message.value == "Viesti lähetetty." && text.value == sent) text.value = ""
                }
            }) { Text(stringResource(R.string.send)) }
            // Limited to images; the chosen file comes back through pickImage's callback above.
            Button(onClick = {
                pickImage.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }) { Text(stringResource(R.string.send_image)) }
        }
        Text("Viestipyynnöt")
        // Only incoming requests get a row; outgoing ones stay in the holder but aren't shown.
        state.messageRequests.value.filter { it.direction == "incoming" }.forEach { request ->
            Text("${request.senderUserId}: ${request.introText}")
            // accept is true for Hyväksy and false for Hylkää, the only argument that differs
            // between the two buttons.
            listOf(true to "Hyväksy", false to "Hylkää").forEach { (accept, label) ->
                TextButton(onClick = {
                    withToken {
                        respondToMessageRequest(
                            api, it, request, accept,
                            message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                            privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                            activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                            conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                            friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                            noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                            lastSyncedAt, backendStatus,
                        )
                    }
                }) { Text(label) }
            }
        }
    }
}
