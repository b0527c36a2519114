package net.dalnerel.jamps.seuraksi.network

/**
 * What checkBackend found; Loading is shown while a check runs.
 */
sealed class BackendStatus {
    data class Online(val message: String) : BackendStatus()
    data class Offline(val message: String) : BackendStatus()
    data object Loading : BackendStatus()
}
