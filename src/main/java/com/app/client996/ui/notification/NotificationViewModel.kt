/*
 * Fetches notifications and subscription data through NotificationRepo and exposes each outcome as
 * LiveData for the UI to observe. Each public method starts a coroutine in viewModelScope, sets
 * loadingVisibility to true, awaits one repo call, then sets it back to false. A successful
 * response fills that method's own success LiveData. A failed one sends the raw error body text to
 * errorLiveData, which all four methods share. A null response posts nothing but still clears the
 * loading flag.
 */
package com.app.client996.ui.notification

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.app.client996.data.model.notification.Notification
import com.app.client996.data.model.subscription.Status
import com.app.client996.data.model.subscription.Subscription
import com.app.client996.data.repository.NotificationRepo

import kotlinx.coroutines.launch

class NotificationViewModel(private val repo: NotificationRepo) : ViewModel() {
    var successNotificationLiveData = MutableLiveData<ArrayList<Notification>>()
    var successSubscriptionLiveData = MutableLiveData<ArrayList<Subscription>>()
    var successStatusLiveData = MutableLiveData<Status>()
    /**
     * Shared by all four methods, so with two calls in flight, whichever finishes first sets it to
     * false while the other is still waiting.
     */
    var loadingVisibility = MutableLiveData<Boolean>()
    var successSetSubscriptionLiveData = MutableLiveData<Boolean>()
    /**
     * Carries only the error body text, so an observer cannot tell which of the four calls failed.
     */
    var errorLiveData = MutableLiveData<String>()
    fun getNotification() {
        // viewModelScope runs on the main thread, which lets the code assign value directly
        // instead of using postValue, and the job is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            loadingVisibility.value = true
            val data = repo.getNotification()
            data?.let {
                if (data.isSuccessful) {
                    Log.e("CartDetail", data.body().toString())
                    successNotificationLiveData.value = data.body()
                } else {
                    // A failure is logged and handed to errorLiveData.
                    val errorResp = data.errorBody()!!.string()
                    Log.e("ERROR1", errorResp)
                    errorLiveData.value = errorResp
                }
            }
            loadingVisibility.value = false
        }
    }

    fun getSubscription() {
        viewModelScope.launch {
            loadingVisibility.value = true
            val data = repo.getSubscription()
            data?.let {
                if (data.isSuccessful) {
                    Log.e("CartDetail", data.body().toString())
                    successSubscriptionLiveData.value = data.body()
                } else {
                    val errorResp = data.errorBody()!!.string()
                    Log.e("ERROR_SUBS", errorResp)
                    errorLiveData.value = errorResp
                }
            }
            loadingVisibility.value = false
        }
    }

    fun setSubscription(subscription: String, manufactureId: String?, payment_id: String) {
        viewModelScope.launch {
            loadingVisibility.value = true
            // manufactureId may be null and is passed to the repo unchanged.
            val data = repo.setSubscription(subscription, manufactureId, payment_id)
            data?.let {
                if (data.isSuccessful) {
                    Log.e("CartDetail", data.body().toString())
                    // The response body is only logged, so observers receive just true.
                    successSetSubscriptionLiveData.value = true
                } else {
                    val errorResp = data.errorBody()!!.string()
                    Log.e("ERROR1", errorResp)
                    errorLiveData.value = errorResp
                }
            }
            loadingVisibility.value = false
        }
    }

    fun getStatusSubscription() {
        viewModelScope.launch {
            loadingVisibility.value = true
            val data = repo.getStatusSubscription()
            data?.let {
                if (data.isSuccessful) {
                    Log.e("CartDetail", data.body().toString())
                    successStatusLiveData.value = data.body()
                } else {
                    val errorResp = data.errorBody()!!.string()
                    Log.e("ERROR1", errorResp)
                    errorLiveData.value = errorResp
                }
            }
            loadingVisibility.value = false
        }
    }
}
