/*
 * Replaces the held snapshot with the given one; passing null clears it.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.MeSnapshot

internal suspend fun setMeSnapshot(
    me: MutableState<MeSnapshot?>,
    snapshot: MeSnapshot?,
) {
    me.value = snapshot
}
