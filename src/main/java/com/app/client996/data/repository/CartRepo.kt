/*
 * Wraps the cart and order calls of Api as suspend functions that return the Retrofit Response, or
 * null after logging any exception the call throws. Callers must treat null as a request that
 * never completed, which is separate from a non-2xx Response. Only deleteCart touches shared
 * state, by lowering SharedCart.cart_size.
 */
package com.app.client996.data.repository

import android.util.Log
import com.app.client996.data.model.cart.CartDetail
import com.app.client996.data.network.Api
import com.app.client996.ui.cart.SharedCart
import retrofit2.Response

class CartRepo(private val api: Api) {
    suspend fun getCartDetail(): Response<CartDetail>? {

        try {
            return api.getCartDetail()
        } catch (e: Exception) {
            Log.e("Exception", e.message)
        }
        return null
    }

    suspend fun updateCart(id: Int, quantity: Int): Response<Any>? {

        try {
            return api.updateCart(id, quantity)
        } catch (e: Exception) {
            Log.e("Exception", e.message)
        }
        return null
    }

    suspend fun postOrderCompanyLogistic(id: Int, code: String): Response<Any>? {

        try {
            return api.postOrderCompanyLogistic(id, code)
        } catch (e: Exception) {
            Log.e("Exception", e.message)
        }
        return null
    }

    suspend fun postOrderOwnLogistic(id: Int): Response<Any>? {

        try {
            return api.postOrderOwnLogistic(id)
        } catch (e: Exception) {
            Log.e("Exception", e.message)
        }
        return null
    }

    suspend fun deleteCart(id: Int): Response<Any>? {
        try {
            val response = api.deleteCart(id)
            if (response.isSuccessful)
                // Only a 2xx delete lowers the shared count, for example from 3 to 2. Non-2xx
                // responses and thrown exceptions leave it unchanged.
                SharedCart.cart_size = SharedCart.cart_size - 1
            return response
        } catch (e: Exception) {
            Log.e("Exception", e.message)
        }
        return null
    }

}
