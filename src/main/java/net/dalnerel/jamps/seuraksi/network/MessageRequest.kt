/*
 * Links a sender and a receiver user id to an intro text, with direction kept as a plain string.
 */
package net.dalnerel.jamps.seuraksi.network

data class MessageRequest(
    val id: String,
    val senderUserId: String,
    val receiverUserId: String,
    val introText: String,
    val direction: String,
)
