/*
 * Asks the server for an account data export, copies its JSON to the system clipboard as plain
 * text, and writes a summary of what the export contains into the status message. On error, only
 * the message changes.
 */
package net.dalnerel.jamps.seuraksi

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun exportAccountToClipboard(
    api: SeuraksiApi,
    token: String,
    context: Context,
    message: MutableState<String>
) {
    when (val result = api.exportAccountData(token)) {
        is ApiResult.Success -> {
            val export = result.value
            val clipboard = context.getSystemService(ClipboardManager::class.java)!!
            // The first argument is the clip's label and the JSON string is the content that gets
            // copied.
            clipboard.setPrimaryClip(ClipData.newPlainText("Seuraksi tietovienti", export.json))
            // For example, profileIncluded false and 3 activities gives "profiili puuttuu, 3
            // aktiviteettia", followed by the group and message counts.
            message.value = "Tietovienti kopioitiin leikepöydälle: profiili ${if (export.profileIncluded) "mukana" else "puuttuu"}, ${export.activities} aktiviteettia, ${export.groups} ryhmää ja ${export.messages} viestiä."
        }
        is ApiResult.Error -> {
            message.value = "Tietojen vienti epäonnistui: ${result.message}"
        }
    }
}
