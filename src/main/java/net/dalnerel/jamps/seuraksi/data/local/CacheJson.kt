/*
 * Converts the network models into JSON text for the cache and back, using org.json. Each json
 * overload writes every field of one model, and each reader pairs with one overload and hands its
 * mapping to parse. Any exception, whether from malformed text or from a required key read with
 * getString, yields null for the whole value rather than a partial one. Optional fields go through
 * text, intOrNull and doubleOrNull, which map absent keys to null, while several enum-like strings
 * fall back to fixed defaults. Because put with a null value removes the key, null fields are
 * simply absent from the stored text.
 */
package net.dalnerel.jamps.seuraksi.data.local

import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ActivityRecurrence
import net.dalnerel.jamps.seuraksi.network.ChatMessage
import net.dalnerel.jamps.seuraksi.network.Conversation
import net.dalnerel.jamps.seuraksi.network.DiscoveryItem
import net.dalnerel.jamps.seuraksi.network.DiscoverySnapshot
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.MeSnapshot
import org.json.JSONArray
import org.json.JSONObject

internal object CacheJson {
  /**
   * Only email is required on read; the other fields drop out of the text when null, since put
   * with null removes the key.
   */
  fun json(value: MeSnapshot): String =
    JSONObject()
      .put("email", value.email)
      .put("displayName", value.displayName)
      .put("city", value.city)
      .put("interests", JSONArray(value.interests))
      .toString()

  /**
   * A missing interests array reads as an empty list, while a missing email makes the whole
   * profile null.
   */
  fun me(raw: String): MeSnapshot? = parse(raw) { json ->
    val interests = json.optJSONArray("interests") ?: JSONArray()
    MeSnapshot(
      email = json.getString("email"),
      displayName = json.text("displayName"),
      city = json.text("city"),
      interests = List(interests.length()) { interests.getString(it) },
    )
  }

  /**
   * nextCursor and startsAt are omitted when null, and discovery reads them back as null through
   * text.
   */
  fun json(value: DiscoverySnapshot): String =
    JSONObject()
      .put("city", value.city)
      .put("nextCursor", value.nextCursor)
      .put("items", JSONArray(value.items.map {
        JSONObject()
          .put("id", it.id)
          .put("title", it.title)
          .put("city", it.city)
          .put("type", it.type)
          .put("startsAt", it.startsAt)
      }))
      .toString()

  /**
   * An item lacking id, title, city or type fails the whole snapshot, not just that item, because
   * every item is built inside the same parse call.
   */
  fun discovery(raw: String): DiscoverySnapshot? = parse(raw) { json ->
    val items = json.optJSONArray("items") ?: JSONArray()
    DiscoverySnapshot(
      city = json.text("city"),
      nextCursor = json.text("nextCursor"),
      items = List(items.length()) { index ->
        items.getJSONObject(index).let {
          DiscoveryItem(
            id = it.getString("id"),
            title = it.getString("title"),
            city = it.getString("city"),
            type = it.getString("type"),
            startsAt = it.text("startsAt"),
          )
        }
      },
    )
  }

  fun json(value: Activity): String =
    JSONObject()
      .put("id", value.id)
      .put("ownerUserId", value.ownerUserId)
      .put("title", value.title)
      .put("description", value.description)
      .put("city", value.city)
      .put("visibility", value.visibility)
      .put("groupId", value.groupId)
      .put("startsAt", value.startsAt)
      .put("status", value.status)
      .put("participantCount", value.participantCount)
      .put("isParticipant", value.isParticipant)
      .put("participationStatus", value.participationStatus)
      .put("maxParticipants", value.maxParticipants)
      .put("isQuickInvite", value.isQuickInvite)
      .put("needsOneMore", value.needsOneMore)
      .put("locationType", value.locationType)
      .put("locationName", value.locationName)
      .put("locationVisibility", value.locationVisibility)
      .put("priceAmount", value.priceAmount)
      .put("currency", value.currency)
      .put("priceDescription", value.priceDescription)
      .put("targetMinAge", value.targetMinAge)
      .put("targetMaxAge", value.targetMaxAge)
      .put("targetGender", value.targetGender)
      .put("hardGenderRestriction", value.hardGenderRestriction)
      .put(
        "recurrence",
        value.recurrence?.let {
          // Written only when recurrence is set; otherwise the null removes the key and activity
          // reads recurrence as null via optJSONObject.
          JSONObject()
            .put("rrule", it.rrule)
            .put("timezone", it.timezone)
            .put("endsAt", it.endsAt)
        },
      )
      .toString()

  /**
   * Missing keys get defaults: visibility "public", status "open", locationType "tbd",
   * locationVisibility "participants", counts 0 and flags false. maxParticipants, priceAmount and
   * the target ages stay null through intOrNull and doubleOrNull, so an absent limit stays
   * distinct from a limit of 0.
   */
  fun activity(raw: String): Activity? = parse(raw) { json ->
    val recurrence = json.optJSONObject("recurrence")
    Activity(
      id = json.getString("id"),
      ownerUserId = json.getString("ownerUserId"),
      title = json.getString("title"),
      description = json.text("description"),
      city = json.getString("city"),
      visibility = json.optString("visibility", "public"),
      groupId = json.text("groupId"),
      startsAt = json.text("startsAt"),
      status = json.optString("status", "open"),
      participantCount = json.optInt("participantCount"),
      isParticipant = json.optBoolean("isParticipant"),
      participationStatus = json.text("participationStatus"),
      maxParticipants = json.intOrNull("maxParticipants"),
      isQuickInvite = json.optBoolean("isQuickInvite"),
      needsOneMore = json.optBoolean("needsOneMore"),
      locationType = json.optString("locationType", "tbd"),
      locationName = json.text("locationName"),
      locationVisibility = json.optString("locationVisibility", "participants"),
      priceAmount = json.doubleOrNull("priceAmount"),
      currency = json.text("currency"),
      priceDescription = json.text("priceDescription"),
      targetMinAge = json.intOrNull("targetMinAge"),
      targetMaxAge = json.intOrNull("targetMaxAge"),
      targetGender = json.text("targetGender"),
      hardGenderRestriction = json.optBoolean("hardGenderRestriction"),
      recurrence = recurrence?.let {
        // A recurrence object without rrule or timezone throws, and parse then drops the whole
        // activity.
        ActivityRecurrence(
          rrule = it.getString("rrule"),
          timezone = it.getString("timezone"),
          endsAt = it.text("endsAt"),
        )
      },
    )
  }

  fun json(value: Group): String =
    JSONObject()
      .put("id", value.id)
      .put("ownerUserId", value.ownerUserId)
      .put("name", value.name)
      .put("description", value.description)
      .put("city", value.city)
      .put("status", value.status)
      .put("memberCount", value.memberCount)
      .put("isMember", value.isMember)
      .put("voiceEnabled", value.voiceEnabled)
      .toString()

  /**
   * id, ownerUserId, name and city are required; status defaults to "open" and memberCount to 0.
   */
  fun group(raw: String): Group? = parse(raw) { json ->
    Group(
      id = json.getString("id"),
      ownerUserId = json.getString("ownerUserId"),
      name = json.getString("name"),
      description = json.text("description"),
      city = json.getString("city"),
      status = json.optString("status", "open"),
      memberCount = json.optInt("memberCount"),
      isMember = json.optBoolean("isMember"),
      voiceEnabled = json.optBoolean("voiceEnabled"),
    )
  }

  fun json(value: Conversation): String =
    JSONObject()
      .put("id", value.id)
      .put("subjectType", value.subjectType)
      .put("subjectId", value.subjectId)
      .put("title", value.title)
      .put("messageCount", value.messageCount)
      .toString()

  /**
   * Only id is required. subjectType, subjectId and title use optString, so an absent value reads
   * back as an empty string rather than null, unlike fields read with text.
   */
  fun conversation(raw: String): Conversation? = parse(raw) { json ->
    Conversation(
      id = json.getString("id"),
      subjectType = json.optString("subjectType"),
      subjectId = json.optString("subjectId"),
      title = json.optString("title"),
      messageCount = json.optInt("messageCount"),
    )
  }

  fun json(value: ChatMessage): String =
    JSONObject()
      .put("id", value.id)
      .put("conversationId", value.conversationId)
      .put("senderUserId", value.senderUserId)
      .put("senderEmail", value.senderEmail)
      .put("body", value.body)
      .put("createdAt", value.createdAt)
      .put("imageId", value.imageId)
      .put("imageUrl", value.imageUrl)
      .toString()

  /**
   * body and createdAt are required along with the ids, so a message stored with either missing is
   * not recovered.
   */
  fun message(raw: String): ChatMessage? = parse(raw) { json ->
    ChatMessage(
      id = json.getString("id"),
      conversationId = json.getString("conversationId"),
      senderUserId = json.getString("senderUserId"),
      senderEmail = json.text("senderEmail"),
      body = json.getString("body"),
      createdAt = json.getString("createdAt"),
      imageId = json.text("imageId"),
      imageUrl = json.text("imageUrl"),
    )
  }

  /**
   * runCatching turns every thrown exception into null, so callers cannot tell malformed text from
   * a missing required key.
   */
  private fun <T> parse(raw: String, block: (JSONObject) -> T): T? = runCatching {
    block(JSONObject(raw))
  }.getOrNull()

  /**
   * isNull covers both a missing key and JSON null. Blank text also maps to null, so a stored "  "
   * reads back as null, not as the original string.
   */
  private fun JSONObject.text(key: String): String? =
    if (isNull(key)) null else optString(key).takeIf { it.isNotBlank() }

  /**
   * Returns null only for an absent or null key; a present value that is not numeric reads as 0
   * from optInt.
   */
  private fun JSONObject.intOrNull(key: String): Int? =
    if (isNull(key)) null else optInt(key)

  /**
   * Same pattern for doubles, but a present non-numeric value gives NaN from optDouble rather than
   * null.
   */
  private fun JSONObject.doubleOrNull(key: String): Double? =
    if (isNull(key)) null else optDouble(key)
}
