package net.dalnerel.jamps.seuraksi.media

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayInputStream

/** A picked image as uploadProfileImage sends it. */
internal class PreparedProfileImage(val bytes: ByteArray, val mimeType: String)

/**
 * Reads the image at uri through the ContentResolver. Throws when there is no stream or the bytes
 * do not decode as an image.
 */
internal fun prepareProfileImage(context: Context, uri: Uri): PreparedProfileImage {
    val resolver = context.contentResolver
    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: error("Kuvaa ei voitu lukea.")
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeStream(ByteArrayInputStream(bytes), null, bounds)
    if (bounds.outWidth <= 0) error("Kuvaa ei voitu lukea.")
    val mimeType = resolver.getType(uri) ?: bounds.outMimeType ?: error("Kuvaa ei voitu lukea.")
    return PreparedProfileImage(bytes, mimeType)
}
