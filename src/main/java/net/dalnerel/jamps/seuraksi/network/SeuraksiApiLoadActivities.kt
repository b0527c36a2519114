/*
 * Fetches one page of activities with a GET, optionally passing a cursor. Each JSON entry is
 * parsed with toActivity and returned with the next cursor as an ActivityPage inside ApiResult.
 */
package net.dalnerel.jamps.seuraksi.network

import java.net.URLEncoder
import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun SeuraksiApi.loadActivities(cursor: String?, token: String): ApiResult<ActivityPage> {
    return withContext(Dispatchers.IO) {
        try {
            // The cursor is URL-encoded as UTF-8 so characters such as & or = can't break the
            // query string; a null cursor sends no cursor parameter.
            val path = if (cursor == null) {
                "/seuraksi-api/v1/activities"
            } else {
                "/seuraksi-api/v1/activities?cursor=${URLEncoder.encode(cursor, Charsets.UTF_8.name())}"
            }
            val response = request("GET", path, token)
            response.requireSuccess()
            val json = JSONObject(response.body)
            // A missing activities array counts as empty, giving an empty item list instead of an
            // error.
            val arr = json.optJSONArray("activities") ?: JSONArray()
            val items = buildList { for (i in 0 until arr.length()) add(arr.getJSONObject(i).toActivity()) }
            // A blank or absent nextCursor is reported as null.
            ApiResult.Success(ActivityPage(items, json.optString("nextCursor").ifBlank { null }))
        } catch (error: Throwable) {
            // A parse failure, such as a non-object entry in the array, lands here too.
            ApiResult.Error(userMessage(error))
        }
    }
}
