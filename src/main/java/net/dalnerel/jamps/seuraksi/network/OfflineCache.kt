/*
 * Stores a user's profile, activities, groups, conversations and messages in SharedPreferences as
 * JSON strings, and reads them back. Each save replaces a whole value or list under a key built
 * from the user id and a name. Each load parses that string, using the to* readers for list items.
 * Loads never throw: a missing key, corrupt JSON or a failing reader gives null or an empty list.
 */
package net.dalnerel.jamps.seuraksi.network

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * One preferences instance serves all users, and their entries are kept apart only by the key
 * prefix.
 */
class OfflineCache(private val preferences: SharedPreferences) {
    /**
     * For example, user "u1" and name "messages.c9" give the key "cache.u1.messages.c9".
     */
    private fun key(userId: String, name: String) = "cache.$userId.$name"

    fun saveMe(userId: String, value: MeSnapshot) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following loadMe already sees the new value.
        preferences.edit().putString(
            key(userId, "me"),
            JSONObject()
                .put("email", value.email)
                .put("displayName", value.displayName)
                .put("city", value.city)
                .put("interests", JSONArray(value.interests))
                .toString(),
        ).apply()
    }

    fun loadMe(userId: String): MeSnapshot? = preferences.getString(key(userId, "me"), null)?.let {
        // A missing "email" makes getString throw, and runCatching turns that, or corrupt JSON,
        // into a null result.
        runCatching {
            val o = JSONObject(it)
            // A dropped interests key reads back as an empty list.
            val interests = o.optJSONArray("interests") ?: JSONArray()
            // Arguments are positional (email, displayName, interests, city). optString returns ""
            // for an absent key, so ifBlank maps both a dropped null and a stored blank string to
            // null.
            MeSnapshot(
                o.getString("email"),
                o.optString("displayName").ifBlank { null },
                List(interests.length()) { i -> interests.getString(i) },
                o.optString("city").ifBlank { null },
            )
        }.getOrNull()
    }

    /**
     * Each save/load pair uses the same name, so a type is always read from the key it was written
     * to.
     */
    fun saveActivities(userId: String, values: List<Activity>) = saveList(userId, "activities", values.map { it.toJson() })
    fun loadActivities(userId: String) = loadList(userId, "activities") { it.toActivity() }
    fun saveGroups(userId: String, values: List<Group>) = saveList(userId, "groups", values.map { it.toJson() })
    fun loadGroups(userId: String) = loadList(userId, "groups") { it.toGroup() }
    fun saveConversations(userId: String, values: List<Conversation>) = saveList(userId, "conversations", values.map { it.toJson() })
    fun loadConversations(userId: String) = loadList(userId, "conversations") { it.toConversation() }
    /**
     * Each conversation's messages get their own key, so saving one conversation leaves the others
     * untouched.
     */
    fun saveMessages(userId: String, conversationId: String, values: List<ChatMessage>) = saveList(userId, "messages.$conversationId", values.map { it.toJson() })
    fun loadMessages(userId: String, conversationId: String) = loadList(userId, "messages.$conversationId") { it.toChatMessage() }

    /**
     * Overwrites the stored list completely, and nothing is merged with earlier contents.
     */
    private fun saveList(userId: String, name: String, values: List<JSONObject>) {
        preferences.edit().putString(key(userId, name), JSONArray(values).toString()).apply()
    }

    private fun <T> loadList(userId: String, name: String, map: (JSONObject) -> T): List<T> =
        preferences.getString(key(userId, name), null)?.let {
            // One bad element, whether from broken JSON or a mapper that throws, discards the
            // whole list rather than returning the items read so far.
            runCatching { JSONArray(it).let { a -> List(a.length()) { i -> map(a.getJSONObject(i)) } } }.getOrDefault(emptyList())
        }.orEmpty()
}

/**
 * Null fields are left out, because JSONObject.put with a null value removes the key; the to*
 * readers in SeuraksiResultApi.kt turn those absent keys back into null.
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
            // Recurrence is nested as its own object, and a null endsAt drops just that inner key.
            JSONObject()
                .put("rrule", it.rrule)
                .put("timezone", it.timezone)
                .put("endsAt", it.endsAt)
        })
}

/**
 * If toGroup throws on a key it cannot find, loadGroups returns an empty list for every group.
 */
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
 * Messages are not stored here but under a separate key per conversation id.
 */
private fun Conversation.toJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("subjectType", subjectType)
        .put("subjectId", subjectId)
        .put("title", title)
        .put("messageCount", messageCount)
}

/**
 * conversationId is stored in each message even though the list key already names that
 * conversation.
 */
private fun ChatMessage.toJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("conversationId", conversationId)
        .put("senderUserId", senderUserId)
        .put("senderEmail", senderEmail)
        .put("body", body)
        .put("createdAt", createdAt)
}
