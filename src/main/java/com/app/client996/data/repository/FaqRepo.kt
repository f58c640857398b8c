/*
 * Fetches the Faq list through Api, returning null instead of throwing when the call raises an
 * exception.
 */
package com.app.client996.data.repository

import android.util.Log
import com.app.client996.data.model.faq.Faq
import com.app.client996.data.network.Api
import retrofit2.Response

class FaqRepo (private val api: Api) {
    suspend fun getFaq(): Response<ArrayList<Faq>>? {

        try{
            return api.getFaq()
        }catch (e: Exception){
            Log.e("Exception", e.message)
        }
        return null
    }

}
