package net.dalnerel.jamps.seuraksi.network

/**
 * The outcome of a SeuraksiApi call: the parsed value, or the user-facing error text.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val value: T) : ApiResult<T>()
    data class Error(val message: String) : ApiResult<Nothing>()
}
