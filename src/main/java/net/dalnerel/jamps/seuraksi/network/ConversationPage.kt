package net.dalnerel.jamps.seuraksi.network

/**
 * Same shape as GroupPage; nextCursor is null on the last page.
 */
data class ConversationPage(
    val conversations: List<Conversation>,
    val nextCursor: String?,
)
