/*
 * Sends each request on a fresh HttpURLConnection, writing a JSON body only for POST and PATCH,
 * and returns the status with the response text.
 */
package net.dalnerel.jamps.seuraksi.network

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * HttpClient over HttpURLConnection. A status outside 200..299 throws, so runApi returns it as a
 * failure.
 */
class SeuraksiHttpClient(private val config: SeuraksiConfig = SeuraksiConfig()) : HttpClient {
    override fun get(path: String) = send("GET", path, null)
    override fun post(path: String, body: JSONObject) = send("POST", path, body)
    override fun patch(path: String, body: JSONObject) = send("PATCH", path, body)
    override fun delete(path: String) = send("DELETE", path, null)

    private fun send(method: String, path: String, body: JSONObject?): HttpResponse {
        // Plain concatenation, so a base URL ending in a slash gives a double slash before the
        // path.
        val connection = URL(config.baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Accept", "application/json")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                OutputStreamWriter(connection.outputStream).use { it.write(body.toString()) }
            }
            val status = connection.responseCode
            // errorStream can be null, and then the text in the thrown message is empty.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedText().orEmpty()
            if (status !in 200..299) error("HTTP $status: $text")
            return HttpResponse(status, text)
        } finally {
            // Runs after the body is read, and also when error throws.
            connection.disconnect()
        }
    }
}
