/*
 * Filled by toConversation; subject fields may be empty strings.
 */
package net.dalnerel.jamps.seuraksi.network

data class Conversation(
    val id: String,
    val subjectType: String,
    val subjectId: String,
    val title: String,
    val messageCount: Int,
)
