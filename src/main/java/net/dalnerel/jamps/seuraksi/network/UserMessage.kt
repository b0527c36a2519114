package net.dalnerel.jamps.seuraksi.network

/**
 * Function form of Throwable.userMessage() (SeuraksiResultApi.kt); it lives in its own file so the
 * two compile to different JVM classes.
 */
internal fun userMessage(error: Throwable): String = error.userMessage()
