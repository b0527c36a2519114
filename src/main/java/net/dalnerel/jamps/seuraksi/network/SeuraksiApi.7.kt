package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each call runs on Dispatchers.IO and returns an ApiResult.
 */
class SeuraksiApi {

    suspend fun decideActivityJoinRequest(
        token: String,
        activityId: String,
        requestId: String,
        accept: Boolean
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        // Any exception from the request, the status check or parsing becomes ApiResult.Error, so
        // callers get a result instead of an exception.
        runCatching {
            // The decision is sent in the path: true posts to ".../approve", false to
            // ".../reject".
            val action = if (accept) "approve" else "reject"
            val response = request(
                "POST",
                "/seuraksi-api/v1/activities/$activityId/join-requests/$requestId/$action",
                token,
                "{}"
            )
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

    suspend fun finishActivity(
        token: String,
        activityId: String,
        completed: Boolean
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // false posts to ".../discard", so the activity is dropped rather than completed.
            val action = if (completed) "complete" else "discard"
            val response = request(
                "POST",
                "/seuraksi-api/v1/activities/$activityId/$action",
                token,
                "{}"
            )
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

    suspend fun createGroup(token: String, draft: GroupDraft): ApiResult<Group> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("name", draft.name)
                .put("description", draft.description)
                .put("city", draft.city)
                .put("visibility", draft.visibility)
                .put("joinMode", draft.joinMode)
                .toString()
            val response = request("POST", "/seuraksi-api/v1/groups", token, body)
            response.requireSuccess()
            // A success response without a "group" object still reports an Error.
            ApiResult.Success(JSONObject(response.body).getJSONObject("group").toGroup())
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

    suspend fun loadGroups(token: String, cursor: String? = null): ApiResult<GroupPage> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", pagedPath("/seuraksi-api/v1/groups", cursor), token)
            response.requireSuccess()
            val data = JSONObject(response.body)
            // A body without a "groups" array yields an empty page rather than an error.
            val array = data.optJSONArray("groups") ?: JSONArray()
            ApiResult.Success(
                GroupPage(
                    groups = (0 until array.length()).map { array.getJSONObject(it).toGroup() },
                    endCursor = data.cursor()
                )
            )
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

    suspend fun loadGroupDetail(token: String, groupId: String): ApiResult<GroupDetail> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/groups/$groupId", token)
            response.requireSuccess()
            val data = JSONObject(response.body)
            // Missing "members" gives an empty list, but a missing "group" object throws and ends
            // as an Error.
            val membersJson = data.optJSONArray("members") ?: JSONArray()
            ApiResult.Success(
                GroupDetail(
                    group = data.getJSONObject("group").toGroup(),
                    members = (0 until membersJson.length()).map { membersJson.getJSONObject(it).toGroupMember() }
                )
            )
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

    suspend fun joinGroup(token: String, groupId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("POST", "/seuraksi-api/v1/groups/$groupId/join", token, "{}")
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

    suspend fun leaveGroup(token: String, groupId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("POST", "/seuraksi-api/v1/groups/$groupId/leave", token, "{}")
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

}
