/*
 * Keeps the backend status in step with connectivity: losing the network sets an Offline status,
 * and regaining it re-queries the backend.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.BackendStatus
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun updateBackendStatus(
    api: SeuraksiApi,
    backendStatus: MutableState<BackendStatus?>,
    online: Boolean,
) {
    // Going offline overwrites any status, including Loading or null.
    if (!online) {
        backendStatus.value = BackendStatus.Offline("Verkkoyhteys ei ole käytettävissä.")
        return
    }
    // Re-check the backend only when coming back from an offline state
    if (backendStatus.value is BackendStatus.Offline) {
        backendStatus.value = BackendStatus.Loading
        // Loading stays visible while checkBackend suspends; a null or non-Offline status is never
        // rechecked.
        backendStatus.value = api.checkBackend()
    }
}
