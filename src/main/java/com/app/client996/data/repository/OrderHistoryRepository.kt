/*
 * Fetches order history by year, month or day through the Api. Each method returns null on any
 * exception, without logging it.
 */
package com.app.client996.data.repository

import com.app.client996.data.network.Api

class OrderHistoryRepository(private val api: Api) {

    suspend fun getNewHistoryYear() = try {
        api.getNewHistoryYear()
    } catch (e: Exception) {
        null
    }


    suspend fun getNewHistoryMonth(year: String, month: String) = try {
        api.getNewHistoryMonth(year, month)
    } catch (e: Exception) {
        null
    }

    /**
     * The year, month and day strings pass to the Api unchanged and unchecked.
     */
    suspend fun getNewHistoryDay(year: String, month: String, day: String) = try {
        api.getNewHistoryDay(year, month, day)
    } catch (e: Exception) {
        null
    }
}
