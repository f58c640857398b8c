/*
 * Forwards the category, product-detail and add-to-cart calls to Api as suspend functions. Each
 * returns the Retrofit Response as-is, or null after logging an exception thrown by the call.
 */
package com.app.client996.data.repository

import android.util.Log
import com.app.client996.data.model.factory.Category
import com.app.client996.data.model.factory.ProductDetail
import com.app.client996.data.network.Api
import retrofit2.Response

class FactoryRepo(private val api: Api) {
    suspend fun getProduct(id: Int): Response<ArrayList<Category>>? {

        try{
            return api.getCategoryProduct(id)
        }catch (e: Exception){
            Log.e("Exception", e.message)
        }
        return null
    }

    /**
     * Unlike CartRepo.deleteCart, a successful post here leaves SharedCart.cart_size unchanged, so
     * the caller must update it.
     */
    suspend fun postCart(manufacture_id: Int, product_id: Int, quantity: Int): Response<Any>? {

        try{
            return api.postCart(manufacture_id, product_id, quantity)
        }catch (e: Exception){
            Log.e("Exception", e.message)
        }
        return null
    }

    suspend fun getProductDetail(manufacture_id: Int, product_id: Int): Response<ProductDetail>? {

        try{
            return api.getProductDetail(manufacture_id, product_id)
        }catch (e: Exception){
            Log.e("Exception", e.message)
        }
        return null
    }

}
