package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.Composable
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

// Shown by SeuraksiApp over any tab while state.publicProfile holds a profile.
@Composable
internal fun PublicProfileDialog(api: SeuraksiApi, state: SeuraksiState) {
}
