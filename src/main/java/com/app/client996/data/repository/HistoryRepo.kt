package com.app.client996.data.repository

import android.util.Log

import com.app.client996.data.network.Api

/**
 * Calls for the order screens. Each logs any Exception under the tag "Exception" and returns null,
 * so null means the request failed.
 */
class HistoryRepo(private val api: Api) {

    suspend fun getHistory(year: String, month: String, day: String) = try {
        api.getHistory(year, month, day)
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }

    suspend fun acceptOrder(id: Int) = try {
        api.acceptOrder(id)
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }

    suspend fun getHistoryDetail(id: Int) = try {
        api.getHistoryDetail(id)
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }
}
