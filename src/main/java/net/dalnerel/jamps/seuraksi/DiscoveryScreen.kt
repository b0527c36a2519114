/*
 * Shows the shared discovery snapshot: its city, the city's centre point with map attribution, one
 * line per item, and a button that appends the next page. The centre is produced asynchronously
 * and keyed on the city alone. The item list and the cursor live in state.discovery, which the
 * load-more handler replaces with an extended copy.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.launch
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

// Discovery items of my city (paged) and the city's centre as coordinates.
@Composable
internal fun DiscoveryScreen(
    api: SeuraksiApi,
    state: SeuraksiState,
    offlineRepository: OfflineRepository,
    navigationViewModel: AppNavigationViewModel,
    onSessionChange: (AuthSession?) -> Unit,
) {
    val scope = state.scope
    val context = LocalContext.current
    val snapshot = state.discovery.value
    // Keyed on the city, so loading more items does not look the centre up again.
    val center by produceState<Pair<Double, Double>?>(null, snapshot?.city) {
        snapshot?.let { updateCityCenter(context, it) }
    }

    // SeuraksiApp's column scrolls the whole screen.
    Column {
        Text("Löydöt", style = MaterialTheme.typography.titleLarge)
        // Without a snapshot only the title is drawn.
        if (snapshot == null) return@Column
        Text("Kaupunki: ${snapshot.city ?: "-"}")
        // Shown only once a centre is known. %.4f rounds to four decimals, so 60.169856 becomes
        // 60.1699, using the separator of the default locale.
        center?.let { (latitude, longitude) ->
            Text("Keskipiste: %.4f, %.4f".format(latitude, longitude))
            Text(stringResource(R.string.map_attribution))
        }
        for (item in snapshot.items) {
            // A null startsAt prints as empty, so the line then ends in " · ".
            Text("${item.title} · ${item.type} · ${item.city} · ${item.startsAt ?: ""}")
        }
        // The token is checked at the click. With no session the click does nothing and no message
        // is set.
        snapshot.nextCursor?.let { cursor ->
            Button(onClick = {
                val token = state.session.value?.token ?: return@Button
                scope.launch {
                    // The page is appended to the snapshot this button was drawn with, and
                    // nextCursor is replaced. A null next cursor hides the button.
                    when (val page = api.loadDiscovery(token, cursor)) {
                        is ApiResult.Success -> state.discovery.value = snapshot.copy(
                            items = snapshot.items + page.value.items,
                            nextCursor = page.value.nextCursor,
                        )
                        is ApiResult.Error -> state.message.value = page.message
                    }
                }
            }) { Text(stringResource(R.string.load_more)) }
        }
    }
}
