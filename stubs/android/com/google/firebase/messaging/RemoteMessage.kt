// Stand-in for Firebase Messaging's RemoteMessage (not served here): a push message made from a Bundle.
// The keys "gcm.notification.title"/"gcm.notification.body" make its notification; all others are data.
package com.google.firebase.messaging

import android.content.Intent
import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    class Notification internal constructor(val title: String?, val body: String?)

    val data: Map<String?, String?> = bundle.keySet()
        .filter { !it.startsWith(NOTIFICATION_PREFIX) }
        .associateWith<String?, String?> { bundle.get(it)?.toString() }

    val notification: Notification? =
        if (bundle.containsKey(TITLE) || bundle.containsKey(BODY))
            Notification(bundle.getString(TITLE), bundle.getString(BODY))
        else null

    fun toIntent(): Intent = Intent().putExtras(bundle)

    private companion object {
        const val NOTIFICATION_PREFIX = "gcm.notification."
        const val TITLE = "gcm.notification.title"
        const val BODY = "gcm.notification.body"
    }
}
