package net.dalnerel.jamps.seuraksi.network

/**
 * One page of a cursor-paged list; a null nextCursor marks the last page.
 */
data class CursorPage<T>(
    val items: List<T>,
    val nextCursor: String?,
)
