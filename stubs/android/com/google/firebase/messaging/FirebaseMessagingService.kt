// Stand-in for Firebase Messaging's FirebaseMessagingService (not served here): a Service whose
// subclasses receive push messages; nothing is bound to it.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    /** Called with each push message; subclasses show it. */
    open fun onMessageReceived(message: RemoteMessage) {}

    /** Called when the device's push token changes; subclasses may send it on. */
    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
