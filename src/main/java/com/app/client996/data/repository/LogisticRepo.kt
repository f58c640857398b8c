/*
 * Wraps two Api calls for logistic data so that each caller gets either the call's result or null.
 * Any exception is logged under the tag "Exception" and then swallowed.
 */
package com.app.client996.data.repository

import android.util.Log

import com.app.client996.data.network.Api

import okhttp3.MultipartBody
import okhttp3.RequestBody

class LogisticRepo (private val api: Api){

    /**
     * All three parameters go to patchLogistic unchanged, and each one may be null.
     */
    suspend fun createOwnLogistic (title: RequestBody?,
                                   image1: MultipartBody.Part?,
                                   image2: MultipartBody.Part?) = try {
        api.patchLogistic(title, image1, image2)
    }catch (e: Exception){
        Log.e("Exception", e.message)
        null
    }

    suspend fun getLogistic() = try {
        api.getLogistic()
    }catch (e: Exception){
        Log.e("Exception", e.message)
        null
    }

}
