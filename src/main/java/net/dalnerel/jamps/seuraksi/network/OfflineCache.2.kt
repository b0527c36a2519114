package net.dalnerel.jamps.seuraksi.network

import org.json.JSONObject

/**
 * Null fields are left out, because JSONObject.put with a null value removes the key; the readers
 * below turn those absent keys back into null.
 */
private fun Activity.toJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("ownerUserId", ownerUserId)
        .put("title", title)
        .put("description", description)
        .put("city", city)
        .put("visibility", visibility)
        .put("groupId", groupId)
        .put("startsAt", startsAt)
        .put("status", status)
        .put("participantCount", participantCount)
        .put("isParticipant", isParticipant)
        .put("participationStatus", participationStatus)
        .put("maxParticipants", maxParticipants)
        .put("isQuickInvite", isQuickInvite)
        .put("needsOneMore", needsOneMore)
        .put("locationType", locationType)
        .put("locationName", locationName)
        .put("locationVisibility", locationVisibility)
        .put("priceAmount", priceAmount)
        .put("currency", currency)
        .put("priceDescription", priceDescription)
        .put("recurrence", recurrence?.let {
            JSONObject()
                .put("rrule", it.rrule)
                .put("timezone", it.timezone)
                .put("endsAt", it.endsAt)
        })
}

/**
 * Throws JSONException if id, ownerUserId, title or city is missing. Optional strings read as null
 * when absent or blank, so an empty description comes back null. Missing counts and flags read as
 * 0 and false.
 */
internal fun JSONObject.toActivity(): Activity {
    // isNull is checked first because a missing key would give 0 from optInt and NaN from
    // optDouble, not null.
    return Activity(
        id = getString("id"),
        ownerUserId = getString("ownerUserId"),
        title = getString("title"),
        description = optString("description").takeIf { it.isNotBlank() },
        city = getString("city"),
        visibility = optString("visibility", "public"),
        groupId = optString("groupId").takeIf { it.isNotBlank() },
        startsAt = optString("startsAt").takeIf { it.isNotBlank() },
        status = optString("status", "open"),
        participantCount = optInt("participantCount"),
        isParticipant = optBoolean("isParticipant"),
        participationStatus = optString("participationStatus").takeIf { it.isNotBlank() },
        maxParticipants = if (isNull("maxParticipants")) null else optInt("maxParticipants"),
        isQuickInvite = optBoolean("isQuickInvite"),
        needsOneMore = optBoolean("needsOneMore"),
        locationType = optString("locationType", "tbd"),
        locationName = optString("locationName").takeIf { it.isNotBlank() },
        locationVisibility = optString("locationVisibility", "participants"),
        priceAmount = if (isNull("priceAmount")) null else optDouble("priceAmount"),
        currency = optString("currency").takeIf { it.isNotBlank() },
        priceDescription = optString("priceDescription").takeIf { it.isNotBlank() },
        recurrence = optJSONObject("recurrence")?.let {
            // A stored recurrence must have rrule and timezone, or the whole read throws; endsAt
            // may be absent.
            ActivityRecurrence(
                it.getString("rrule"),
                it.getString("timezone"),
                it.optString("endsAt").takeIf { endsAt -> endsAt.isNotBlank() }
            )
        }
    )
}

private fun Group.toJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("ownerUserId", ownerUserId)
        .put("name", name)
        .put("description", description)
        .put("city", city)
        .put("status", status)
        .put("memberCount", memberCount)
        .put("isMember", isMember)
        .put("voiceEnabled", voiceEnabled)
}

/**
 * Throws if id, ownerUserId, name or city is absent; a missing status falls back to open.
 */
internal fun JSONObject.toGroup(): Group {
    return Group(
        id = getString("id"),
        ownerUserId = getString("ownerUserId"),
        name = getString("name"),
        description = optString("description").takeIf { it.isNotBlank() },
        city = getString("city"),
        status = optString("status", "open"),
        memberCount = optInt("memberCount"),
        isMember = optBoolean("isMember"),
        voiceEnabled = optBoolean("voiceEnabled")
    )
}

private fun Conversation.toJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("subjectType", subjectType)
        .put("subjectId", subjectId)
        .put("title", title)
        .put("messageCount", messageCount)
}

/**
 * Unlike the other readers, missing subject fields and title become empty strings, not null.
 */
internal fun JSONObject.toConversation(): Conversation {
    return Conversation(
        id = getString("id"),
        subjectType = optString("subjectType"),
        subjectId = optString("subjectId"),
        title = optString("title"),
        messageCount = optInt("messageCount")
    )
}

private fun ChatMessage.toJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("conversationId", conversationId)
        .put("senderUserId", senderUserId)
        .put("senderEmail", senderEmail)
        .put("body", body)
        .put("createdAt", createdAt)
}

/**
 * Only senderEmail is optional; a blank one reads back as null.
 */
internal fun JSONObject.toChatMessage(): ChatMessage {
    return ChatMessage(
        id = getString("id"),
        conversationId = getString("conversationId"),
        senderUserId = getString("senderUserId"),
        senderEmail = optString("senderEmail").takeIf { it.isNotBlank() },
        body = getString("body"),
        createdAt = getString("createdAt")
    )
}
