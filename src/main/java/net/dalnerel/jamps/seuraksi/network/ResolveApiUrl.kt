package net.dalnerel.jamps.seuraksi.network

/**
 * An absolute url is kept; a relative one is put under baseUrl, as the client's request paths are.
 */
internal fun resolveApiUrl(baseUrl: String, url: String): String =
    if (url.startsWith("http://") || url.startsWith("https://")) url
    else baseUrl.trimEnd('/') + "/" + url.trimStart('/')
