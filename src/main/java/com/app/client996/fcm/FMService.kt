/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open
 * NotificationActivity. onMessageReceived takes a title and body from the first of three sources:
 * the notification payload, a JSON string under the data key, or top-level body and title data
 * entries. It passes them to sendNotification, which builds a PendingIntent with a back stack,
 * registers the channel on API 26 and later, and posts under a random ID. Any exception while
 * extracting or posting is logged, and that message shows nothing.
 */
package com.app.client996.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.app.client996.R
import com.app.client996.ui.notification.NotificationActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Random
import org.json.JSONObject

class FMService : FirebaseMessagingService() {
    /**
     * Shared by the channel created on API 26+ and every notification builder, so posts land in
     * that channel.
     */
    private val CHANNEL_ID = "com.ss.bks369svt"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        remoteMessage.toIntent()
        if (remoteMessage.data != null) {
            try {
                val data: Map<String?, String?> = remoteMessage.data
                // A notification payload wins over the data map when both are present.
                if (remoteMessage.notification != null) {
                    val notification = remoteMessage.notification!!
                    Log.e("NO", notification.title.toString())
                    val message: String = notification.body.toString()
                    sendNotification(message, notification.title.toString())
                } else {
                    for (i in data.keys) {
                        Log.e("KEYS", i)
                    }
                    if (data.containsKey("data")) {
                        // The data entry must be a JSON object with string fields body and title;
                        // getString throws if either is missing, and the catch below drops the
                        // message.
                        val jsonObject =
                            JSONObject(data["data"] ?: error(""))
                        val messageData = jsonObject.getString("body")
                        val titleData = jsonObject.getString("title")
                        sendNotification(messageData, titleData)
                    } else {
                        // Both entries are required here; the !! throws on a missing key and the
                        // message is dropped.
                        val messageData = data["body"]!!
                        val titleData = data["title"]!!
                        sendNotification(messageData, titleData)
                    }
                }
            } catch (e: Exception) {
                Log.e("FMService", "notification lost", e)
            }
        } else {
            Log.e("FALSE", remoteMessage.notification!!.toString())
        }
    }

    private fun sendNotification(
        messageBody: String,
        messageTitle: String,
    ) {
        Log.e("NOTAA", "$messageBody $messageTitle")

        val intent = Intent(this@FMService, NotificationActivity::class.java)
        val base = System.currentTimeMillis()
        // The current time as action makes each intent differ, so FLAG_UPDATE_CURRENT with request
        // code 0 yields a separate PendingIntent per notification.
        intent.action = base.toString()
        val stackBuilder =
            TaskStackBuilder.create(this@FMService)
        // Adds any parent activities declared for NotificationActivity, so Back leads through
        // them.
        stackBuilder.addParentStack(NotificationActivity::class.java)
        stackBuilder.addNextIntent(intent)
        val pendingIntent =
            stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT,
            )
        val rand = Random()

        // nextInt(8999) gives 0..8998, so IDs fall in 1000..9998; a repeated ID replaces the
        // earlier notification.
        val number = rand.nextInt(8999) + 1000

        val importance: Int
        // Priority only matters below API 26; from 26 the channel's IMPORTANCE_HIGH decides.
        importance =
            if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.N
            ) {
                NotificationCompat.PRIORITY_HIGH
            } else {
                NotificationCompat.PRIORITY_LOW
            }

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Re-creating an existing channel ID leaves its settings unchanged, so doing this per
        // message is harmless.
        if (Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.O
        ) {
            val notificationChannel =
                NotificationChannel(
                    CHANNEL_ID,
                    "All Discount notifications",
                    NotificationManager.IMPORTANCE_HIGH,
                )
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            assert(notificationManager != null)
            notificationManager.createNotificationChannel(
                notificationChannel,
            )
        }

        val builder =
            NotificationCompat.Builder(this@FMService, CHANNEL_ID)
                .setContentTitle(messageTitle)
                .setSubText(messageBody)
                .setPriority(importance)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        // The small icon resource depends on the API level.
        if (Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.O
        ) {
            builder.setSmallIcon(R.mipmap.ic_launcher)
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher_foreground)
        }

        val notification = builder.build()
        notificationManager.notify(number, notification)
    }
}
