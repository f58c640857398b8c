package com.app.client996.data.repository

import android.util.Log

import com.app.client996.data.network.Api

/**
 * Calls for the main screen. Each logs any Exception under the tag "Exception" and returns null,
 * so null means the request failed.
 */
class HomeRepo(private val api: Api) {

    suspend fun getMain() = try {
        api.getMain()
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }

    suspend fun getRecommendedBackGround() = try {
        api.getRecommendedBackground()
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }

    suspend fun getRecommended(page: Int) = try {
        api.getRecommended(page)
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }

    suspend fun getFactories() = try {
        api.getFactories()
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }

    suspend fun getProfile() = try {
        api.getProfile()
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }

    suspend fun getCartSize() = try {
        api.getCartSize()
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }

    /**
     * token is the push registration id that device() registered.
     */
    suspend fun deleteDevice(token: String) = try {
        api.deleteDevice(token)
    } catch (e: Exception) {
        Log.e("Exception", e.message)
        null
    }
}
