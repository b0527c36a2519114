package net.dalnerel.jamps.seuraksi.network

import org.json.JSONObject

/**
 * A missing or blank value reads as null, as cursor() does for nextCursor.
 */
internal fun JSONObject.optNullableString(key: String): String? = optString(key).takeIf { it.isNotBlank() }
