/*
 * Geocodes the snapshot's city name into a latitude/longitude pair on the IO dispatcher, returning
 * null when there is no city, no match or an exception.
 */
package net.dalnerel.jamps.seuraksi

import android.content.Context
import android.location.Geocoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.dalnerel.jamps.seuraksi.network.DiscoverySnapshot

internal suspend fun lookupCityCenter(
    context: Context,
    snapshot: DiscoverySnapshot,
): Pair<Double, Double>? = withContext(Dispatchers.IO) {
    runCatching {
        val geocoder = Geocoder(context, Locale.getDefault())
        // A null city leaves runCatching early with null; otherwise at most one address is
        // requested and the first is used.
        @Suppress("DEPRECATION")
        geocoder.getFromLocationName(snapshot.city ?: return@runCatching null, 1)
            ?.firstOrNull()
            ?.let { address -> address.latitude to address.longitude }
    }.getOrNull()
}
