/*
 * Sends and loads the user's profile through ProfileRepo and exposes progress and results as
 * LiveData for the UI to observe. postProfile sends the name fields, and only on a successful
 * response calls device to register the stored FCM token. successLiveData becomes true only after
 * both requests succeed. getProfile is a separate fetch that publishes the returned Profile. A
 * null response skips all result handling and only clears the loading flag.
 */
package com.app.client996.ui.auth.register.profile

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.client996.data.model.Profile
import com.app.client996.data.repository.ProfileRepo
import com.app.client996.utils.extensions.toast
import kg.docplus.fcm.FCMTokenUtils
import kotlinx.coroutines.launch

class ProfileViewModel(private val repo: ProfileRepo) : ViewModel() {

    /**
     * All three requests share this flag, so one call can clear it while another is still running.
     */
    var loadingVisibility = MutableLiveData<Boolean>()
    var successLiveData = MutableLiveData<Boolean>()
    var successProfileLiveData = MutableLiveData<Profile>()

    fun postProfile(name: String, surname: String, mid_name: String, context: Context) {
        viewModelScope.launch {
            loadingVisibility.value = true
            val response = repo.postProfile(name, surname, mid_name)
            if (response != null) {
                if (response.isSuccessful) {
                    Log.e("Profile", response.body().toString())
                    device(context)
                } else {
                    Log.e("ERROR1", response.errorBody()!!.string())
                }
            }
            loadingVisibility.value = false
        }
    }

    private fun device(context: Context) {
        viewModelScope.launch {
            FCMTokenUtils.deleteToken(context)
            loadingVisibility.value = true
            val deviceKey = FCMTokenUtils.getTokenFromPrefs(context)
            val response = repo.device(deviceKey)
            if (response != null) {
                if (response.isSuccessful) {
                    Log.e("Device", response.body().toString())
                    successLiveData.value = true
                } else {
                    var errorBody = response.errorBody()!!.string()
                    Log.e("ERROR1", errorBody)
                    // Only this error text produces a toast; any other failure is just logged.
                    if (errorBody.contains("Не верно введен телефон")) {
                        context.toast("Не верно введен телефон или пароль")
                    }
                }
            }
            loadingVisibility.value = false
        }
    }

    fun getProfile() {
        viewModelScope.launch {
            loadingVisibility.value = true
            val response = repo.getProfile()
            if (response != null) {
                if (response.isSuccessful) {
                    Log.e("Profile", response.body().toString())
                    // Set only on success; a failure leaves the last published Profile in place.
                    successProfileLiveData.value = response.body()!!
                } else {
                    Log.e("ERROR1", response.errorBody()!!.string())
                }
            }
            loadingVisibility.value = false
        }
    }

}
