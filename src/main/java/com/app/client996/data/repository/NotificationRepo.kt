/*
 * Gives suspend access to four Api calls for notices and subscriptions. A thrown exception is
 * logged under the tag "Exception" and becomes a null result instead of reaching the caller.
 */
package com.app.client996.data.repository

import android.util.Log

import com.app.client996.data.network.Api

class NotificationRepo(private val api: Api) {

    suspend fun getNotification() = try {
        api.getNotice()
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }

    suspend fun getSubscription() = try {
        api.getSubscription ()
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }

    suspend fun getStatusSubscription() = try {
        api.getStatusSubscription()
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }

    /**
     * Arguments reach setSubscription in the same order, and only manufactureId may be null. The
     * method returns null when the call throws.
     */
    suspend fun setSubscription(subscription : String, manufactureId : String?, payment_id: String) = try {
        api.setSubscription (subscription, manufactureId, payment_id)
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }
}
