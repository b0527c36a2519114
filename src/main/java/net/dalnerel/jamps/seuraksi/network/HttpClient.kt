package net.dalnerel.jamps.seuraksi.network

import org.json.JSONObject

/**
 * The transport SeuraksiResultApi calls; paths are relative to the client's base URL.
 */
interface HttpClient {
    fun get(path: String): HttpResponse
    fun post(path: String, body: JSONObject): HttpResponse
    fun patch(path: String, body: JSONObject): HttpResponse
    fun delete(path: String): HttpResponse
}

class HttpResponse(val statusCode: Int, val body: String) {
    fun jsonObject(): JSONObject = JSONObject(body)
}
