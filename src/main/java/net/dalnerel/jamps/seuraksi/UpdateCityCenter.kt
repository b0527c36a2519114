/*
 * Feeds the geocoded city center into a produceState value, which is null when the city is missing
 * or the lookup fails.
 */
package net.dalnerel.jamps.seuraksi

import android.content.Context
import androidx.compose.runtime.ProduceStateScope
import net.dalnerel.jamps.seuraksi.network.DiscoverySnapshot

internal suspend fun ProduceStateScope<Pair<Double, Double>?>.updateCityCenter(
    context: Context,
    snapshot: DiscoverySnapshot,
) {
    value = lookupCityCenter(context, snapshot)
}
