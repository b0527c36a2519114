/*
 * Holds one page of chat messages with a nullable nextCursor, shaped the same way as GroupPage.
 */
package net.dalnerel.jamps.seuraksi.network

data class MessagePage(
    val messages: List<ChatMessage>,
    val nextCursor: String?,
)
