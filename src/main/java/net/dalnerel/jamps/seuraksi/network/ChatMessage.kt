/*
 * One message in a conversation; senderEmail is nullable, while imageId and imageUrl default to
 * null.
 */
package net.dalnerel.jamps.seuraksi.network

data class ChatMessage(
    val id: String,
    val conversationId: String,
    val senderUserId: String,
    val senderEmail: String?,
    val body: String,
    val createdAt: String,
    val imageId: String? = null,
    val imageUrl: String? = null
)
