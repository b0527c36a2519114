package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// Each call runs on the IO dispatcher and turns any failure into an error result.
class SeuraksiApi {

    suspend fun createActivity(token: String?, draft: ActivityDraft): ApiResult<Activity> = withContext(Dispatchers.IO) {
        try {
            val body = JSONObject()
                .put("title", draft.title)
                .put("description", draft.description)
                .put("city", draft.city)
                .put("visibility", draft.visibility)
                .put("groupId", draft.groupId)
                .put("startsAt", draft.startsAt)
                .put("maxParticipants", draft.maxParticipants)
                .put("joinMode", draft.joinMode)
                .put("isQuickInvite", draft.isQuickInvite)
                .put("needsOneMore", draft.needsOneMore)
                .put("locationType", draft.locationType)
                .put("locationName", draft.locationName)
                .put("locationVisibility", draft.locationVisibility)
                .put("priceAmount", draft.priceAmount)
                .put("currency", draft.currency)
                .put("priceDescription", draft.priceDescription)
                .put("targetMinAge", draft.targetMinAge)
                .put("targetMaxAge", draft.targetMaxAge)
                .put("targetGender", draft.targetGender)
                .put("hardGenderRestriction", draft.hardGenderRestriction)
                .put("recurrence", draft.recurrence?.let {
                    // A null recurrence leaves the "recurrence" key out of the body, because
                    // org.json's put removes a key when given null. The same holds for every other
                    // null draft field.
                    JSONObject()
                        .put("rrule", it.rrule)
                        .put("timezone", it.timezone)
                        .put("endsAt", it.endsAt)
                })
                .toString()
            // The status is checked before the body is parsed, so an error response is never read
            // as an activity.
            val response = request("POST", "/seuraksi-api/v1/activities", token, body)
            response.requireSuccess()
            // A body without an "activity" object throws here and becomes an error result, even
            // though the request itself succeeded.
            ApiResult.Success(JSONObject(response.body).getJSONObject("activity").toActivity())
        } catch (failure: Throwable) {
            ApiResult.Error(failure.userMessage())
        }
    }

    suspend fun loadActivities(token: String?, cursor: String? = null): ApiResult<ActivityPage> = withContext(Dispatchers.IO) {
        try {
            // The cursor is URL-encoded so characters such as '&' or '=' cannot break the query. A
            // null cursor sends no query and asks for the first page.
            val suffix = cursor?.let { "?cursor=${java.net.URLEncoder.encode(it, Charsets.UTF_8.name())}" } ?: ""
            val response = request("GET", "/seuraksi-api/v1/activities$suffix", token)
            response.requireSuccess()
            val root = JSONObject(response.body)
            // A missing "activities" array gives an empty page rather than an error.
            val activities = root.optJSONArray("activities") ?: JSONArray()
            ApiResult.Success(
                ActivityPage(
                    activities = (0 until activities.length()).map { index -> activities.getJSONObject(index).toActivity() },
                    nextCursor = root.optNullableString("nextCursor")
                )
            )
        } catch (failure: Throwable) {
            ApiResult.Error(failure.userMessage())
        }
    }

    suspend fun loadCompletedActivities(token: String?): ApiResult<List<CompletedActivity>> = withContext(Dispatchers.IO) {
        try {
            val response = request("GET", "/seuraksi-api/v1/me/activities/completed", token)
            response.requireSuccess()
            val root = JSONObject(response.body)
            val array = root.optJSONArray("activities") ?: JSONArray()
            ApiResult.Success(
                (0 until array.length()).map { index ->
                    val item = array.getJSONObject(index)
                    // A missing participants array gives an empty list. A missing "activity"
                    // object instead throws, and one bad item turns the whole call into an error.
                    val participants = item.optJSONArray("participants") ?: JSONArray()
                    CompletedActivity(
                        activity = item.getJSONObject("activity").toActivity(),
                        participants = (0 until participants.length()).map { participants.getJSONObject(it).toActivityParticipant() }
                    )
                }
            )
        } catch (failure: Throwable) {
            ApiResult.Error(failure.userMessage())
        }
    }

    suspend fun loadActivityDetail(token: String?, activityId: String): ApiResult<ActivityDetail> = withContext(Dispatchers.IO) {
        try {
            val response = request("GET", "/seuraksi-api/v1/activities/$activityId", token)
            response.requireSuccess()
            val root = JSONObject(response.body)
            // A missing participants array gives an empty list, but "activity" is required.
            val participants = root.optJSONArray("participants") ?: JSONArray()
            ApiResult.Success(
                ActivityDetail(
                    activity = root.getJSONObject("activity").toActivity(),
                    participants = (0 until participants.length()).map { participants.getJSONObject(it).toActivityParticipant() }
                )
            )
        } catch (failure: Throwable) {
            ApiResult.Error(failure.userMessage())
        }
    }

    suspend fun removeActivityParticipant(token: String?, activityId: String, userId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            // The endpoint takes a POST with an empty JSON object as its body. The response body
            // is never read, only checked.
            request("POST", "/seuraksi-api/v1/activities/$activityId/participants/$userId/remove", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        } catch (failure: Throwable) {
            ApiResult.Error(failure.userMessage())
        }
    }

    suspend fun loadActivityJoinRequests(token: String?, activityId: String): ApiResult<List<ActivityJoinRequest>> = withContext(Dispatchers.IO) {
        try {
            val response = request("GET", "/seuraksi-api/v1/activities/$activityId/join-requests", token)
            response.requireSuccess()
            val root = JSONObject(response.body)
            val array = root.optJSONArray("requests") ?: JSONArray()
            ApiResult.Success((0 until array.length()).map { array.getJSONObject(it).toActivityJoinRequest() })
        } catch (failure: Throwable) {
            ApiResult.Error(failure.userMessage())
        }
    }
}
