/*
 * Wraps CartRepo calls for the cart screen. Each public method launches a coroutine in
 * viewModelScope, awaits one repository call and reports the result through LiveData fields that
 * the UI observes. Fetching the cart publishes the body to successProductLiveData. Both order
 * posts publish the body's string form to successPostOrderLiveData, so an observer of that field
 * can't tell which order path ran. Every method except updateCart sets loadingVisibility to true
 * before the call and back to false after it. Update and delete only log the outcome, and no
 * method fetches the cart again afterwards.
 */
package com.app.client996.ui.cart

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.app.client996.data.model.cart.CartDetail
import com.app.client996.data.repository.CartRepo

import kotlinx.coroutines.launch

import retrofit2.Response

class CartViewModel(private val repo : CartRepo) : ViewModel() {

    /**
     * Holds the last cart that loaded successfully; a failed or null response leaves the earlier
     * value in place.
     */
    var successProductLiveData: MutableLiveData<CartDetail> = MutableLiveData()
    /**
     * Four methods share this flag, so when requests overlap, the first one to finish sets it to
     * false while others are still running.
     */
    var loadingVisibility: MutableLiveData<Boolean> = MutableLiveData()
    var successPostOrderLiveData: MutableLiveData<String> = MutableLiveData()

    fun getCartDetail() {
        viewModelScope.launch {
            loadingVisibility.value = true
            var response: Response<CartDetail>? = repo.getCartDetail()
            // A null response publishes nothing and goes straight on to clearing the loading flag.
            response?.let {
                if (response.isSuccessful) {
                    Log.e("CartDetail", response.body().toString())
                    successProductLiveData.value = response.body()
                } else {
                    Log.e("ERROR1",response.errorBody()!!.string())
                }
            }
            loadingVisibility.value = false
        }
    }

    fun postOrderCompanyLogistic(id: Int,code: String) {
        viewModelScope.launch {
            loadingVisibility.value = true
            var response: Response<Any>? = repo.postOrderCompanyLogistic(id,code)
            response?.let {
                if (response.isSuccessful) {
                    Log.e("CartDetail", response.body().toString())
                    // Kotlin's toString on a null body gives the text "null", and that text is
                    // what gets published.
                    successPostOrderLiveData.value = response.body().toString()
                } else {
                    Log.e("ERROR1",response.errorBody()!!.string())
                }
            }
            loadingVisibility.value = false
        }
    }

    fun postOrderOwnLogistic(id: Int) {
        Log.e("ID_OWN",id.toString())
        viewModelScope.launch {
            loadingVisibility.value = true
            var response: Response<Any>? = repo.postOrderOwnLogistic(id)
            response?.let {
                if (response.isSuccessful) {
                    Log.e("CartDetail", response.body().toString())
                    successPostOrderLiveData.value = response.body().toString()
                } else {
                    Log.e("ERROR1",response.errorBody()!!.string())
                }
            }
            loadingVisibility.value = false
        }
    }

    /**
     * This method never touches loadingVisibility, so quantity changes show no spinner.
     */
    fun updateCart(id: Int, quantity : Int) {
        viewModelScope.launch {
            var response: Response<Any>? = repo.updateCart(id,quantity)
            response?.let {
                if (response.isSuccessful) {
                    Log.e("CartDetail", response.body().toString())
                } else {
                    Log.e("ERROR1",response.errorBody()!!.string())
                }
            }
        }
    }

    fun deleteCartItem(id: Int) {
        viewModelScope.launch {
            loadingVisibility.value = true
            var response: Response<Any>? = repo.deleteCart(id)
            response?.let {
                if (response.isSuccessful) {
                    Log.e("CartDetail", response.body().toString())
                } else {
                    Log.e("ERROR1",response.errorBody()!!.string())
                }
            }
            loadingVisibility.value = false
        }
    }

}
