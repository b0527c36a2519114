/*
 * Forwards refreshed push tokens to `PushRegistration` and turns each incoming push message into a
 * system notification in a single channel. The title and body come from the notification payload
 * first, then from the data payload, and otherwise from fixed Finnish defaults. Tapping the
 * notification opens the app's launcher activity. The notification is posted only when the
 * platform lets the app post notifications.
 */
package net.dalnerel.jamps.seuraksi

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import net.dalnerel.jamps.seuraksi.network.PushRegistration

class SeuraksiFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        PushRegistration.updateToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val title = message.notification?.title ?: message.data["title"] ?: "Seuraksi"
        val body = message.notification?.body ?: message.data["body"] ?: "Sinulle on uusi ilmoitus."
        val manager = getSystemService(NotificationManager::class.java)!!
        // This runs on every message. Creating a channel whose id already exists does not create a
        // second one.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Seuraksi-ilmoitukset", NotificationManager.IMPORTANCE_DEFAULT)
        )
        // This can be null. The notification then has no tap action, but it is still posted.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        val pendingIntent = launchIntent?.let {
            PendingIntent.getActivity(
                this,
                0,
                it,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        if (
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        ) {
            // Messages with different ids get different notification ids and appear side by side.
            // Messages without an id fall back to the title's hash, so two such messages with the
            // same title replace each other.
            NotificationManagerCompat.from(this).notify(message.messageId?.hashCode() ?: title.hashCode(), notification)
        }
    }

    companion object {
        private const val CHANNEL_ID = "seuraksi_notifications"
    }
}
