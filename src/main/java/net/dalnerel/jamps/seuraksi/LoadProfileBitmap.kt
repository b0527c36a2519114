/*
 * Downloads an image over HTTP, adding a bearer token when one is given, and decodes it into a
 * Bitmap; any exception yields null.
 */
package net.dalnerel.jamps.seuraksi

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL

internal fun loadProfileBitmap(
    url: String,
    token: String?,
): Bitmap? = runCatching {
    val connection = URL(url).openConnection() as HttpURLConnection
    if (token != null) {
        connection.setRequestProperty("Authorization", "Bearer $token")
    }
    // The stream is closed once decoding finishes.
    connection.inputStream.use(BitmapFactory::decodeStream)
}.getOrNull()
