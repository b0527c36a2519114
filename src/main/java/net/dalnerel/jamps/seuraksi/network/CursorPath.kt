package net.dalnerel.jamps.seuraksi.network

import java.net.URLEncoder

object CursorPath {
    /**
     * A null cursor leaves the path unchanged; otherwise it is URL-encoded into ?cursor=.
     */
    fun withQuery(path: String, cursor: String?): String =
        if (cursor == null) path else "$path?cursor=${URLEncoder.encode(cursor, Charsets.UTF_8.name())}"
}
