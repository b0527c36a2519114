package net.dalnerel.jamps.seuraksi.network

import org.json.JSONObject

/**
 * Unlike put, a null value is written as JSON null instead of removing the key.
 */
internal fun JSONObject.putNullable(key: String, value: Any?): JSONObject = put(key, value ?: JSONObject.NULL)
