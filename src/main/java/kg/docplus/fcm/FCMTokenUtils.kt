package kg.docplus.fcm

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The push token the server knows this device by, kept in preferences.
 */
object FCMTokenUtils {

    private const val PREFS = "fcm"
    private const val KEY = "fcm_token"

    /**
     * Drops the current push token and stores a fresh one; getTokenFromPrefs then answers the new
     * token ("" when none could be made).
     */
    suspend fun deleteToken(context: Context) {
        val messaging = FirebaseMessaging.getInstance()
        messaging.deleteToken().await()
        val token = messaging.token.await()
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, token).apply()
    }

    fun getTokenFromPrefs(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "") ?: ""

    /**
     * The task's result, or null when it failed.
     */
    private suspend fun <T> Task<T>.await(): T? = suspendCoroutine { continuation ->
        addOnCompleteListener { task ->
            if (!task.isSuccessful) Log.e("FCM", task.exception?.message.toString())
            continuation.resume(if (task.isSuccessful) task.result else null)
        }
    }
}
