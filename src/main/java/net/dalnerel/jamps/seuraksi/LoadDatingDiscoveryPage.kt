/*
 * Loads the first dating discovery page for the token and publishes it through Compose state,
 * replacing any earlier profiles instead of appending to them.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.DatingProfile
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun loadDatingDiscoveryPage(
    api: SeuraksiApi,
    token: String,
    datingProfiles: MutableState<List<DatingProfile>>,
    nextDatingCursor: MutableState<String?>,
    message: MutableState<String>,
) {
    when (val result = api.loadDatingDiscovery(token)) {
        is ApiResult.Success -> {
            datingProfiles.value = result.value.items
            // A null cursor is stored as given; on an error the profiles and cursor keep their
            // previous values.
            nextDatingCursor.value = result.value.nextCursor
        }
        is ApiResult.Error -> message.value = result.message
    }
}
