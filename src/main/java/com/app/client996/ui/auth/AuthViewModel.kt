/*
 * Drives the login, password, phone, device-registration and legal-text screens by calling
 * AuthRepo from coroutines in viewModelScope and publishing results through LiveData fields that
 * the UI observes. Each method sets loadingVisibility to true before its request and back to false
 * once the response has been handled. A buyer's successful login saves the auth token and then
 * chains into device, and device's success is what sets successLiveData. Failed responses are
 * logged, and some are shown as a toast when the error body contains a known phrase. When the repo
 * returns null, nothing but the loading flag is posted.
 */
package com.app.client996.ui.auth

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.app.client996.Application
import com.app.client996.data.Term
import com.app.client996.data.repository.AuthRepo
import com.app.client996.utils.TokenModule
import com.app.client996.utils.extensions.toast

import kg.docplus.fcm.FCMTokenUtils

import kotlinx.coroutines.launch

class AuthViewModel (private val repo: AuthRepo) : ViewModel() {
    /**
     * True while a request is in flight. It is shared by every method, so overlapping requests can
     * turn it off while another request is still running.
     */
    var loadingVisibility = MutableLiveData<Boolean>()
    /**
     * Set by device, newPassword, changePassword and changePhone, so an observer cannot tell which
     * request succeeded.
     */
    var successLiveData = MutableLiveData<Boolean>()
    /**
     * Receives the Term body from both getTerms and getPrivacy, so an observer sees whichever of
     * the two requests finished last.
     */
    var successTermLiveData = MutableLiveData<Term>()
    /**
     * Holds the success body as text, or the raw error body text, so observers must parse the
     * string to tell the two cases apart.
     */
    var successIsUserExist = MutableLiveData<String>()

    /**
     * Only accounts whose response type is "buyer" are accepted. Any other type shows a toast, and
     * no token is saved.
     */
    fun login(phone: String, password: String, context: Context) {
        viewModelScope.launch {
            loadingVisibility.value = true
            repo.login(phone, password)?.let { response ->
                if (response.isSuccessful) {
                    val token = response.body()
                    if (token?.type=="buyer") {
                        // The token is stored through the application context rather than the
                        // caller's context, so it does not depend on the caller's lifetime.
                        TokenModule(Application.context).saveToken(response.body()?.token)
                        // device starts its own coroutine, so this coroutine clears the loading
                        // flag without waiting for the device registration to finish.
                        device(context)
                    } else {
                        context.toast("Вы не являетесь покупателем!")
                    }
                } else {
                    response.errorBody()?.string().apply {
                        Log.e("ERROR1", this!!)
                        // The toast is shown only when the server's error text contains this exact
                        // phrase. Any other error is only logged.
                        if (this.contains("Не верно введен телефон")) {
                            context.toast("Не верно введен телефон или пароль")
                        }
                    }
                }
            }
            loadingVisibility.value = false
        }
    }

    /**
     * Registers the push token with the backend. It is called after login once the auth token has
     * been saved, so the request can be made as the logged-in user.
     */
    fun device(context: Context) {
        viewModelScope.launch {
            FCMTokenUtils.deleteToken(context)
            loadingVisibility.value = true
            // The token is read from preferences after deleteToken has run, so whatever value is
            // stored at that point is the one sent to the server.
            val token = FCMTokenUtils.getTokenFromPrefs(context)
            repo.device(token)?.let { response ->
                if (response.isSuccessful) {
                    Log.e("Device", "${response.body()}")
                    successLiveData.value = true
                } else {
                    response.errorBody()?.string().apply {
                        Log.e("ERROR1", this!!)
                        if (this.contains("Не верно введен телефон")) {
                            context.toast("Не верно введен телефон или пароль")
                        }
                    }
                }
            }
            loadingVisibility.value = false
        }
    }

    fun newPassword(phone: String, password: String, context: Context) {
        viewModelScope.launch {
            loadingVisibility.value = true
            repo.newPassword(phone, password)?.let { response ->
                if (response.isSuccessful) {
                    Log.e("NewPassword", "${response.body()}")
                    successLiveData.value = true
                } else {
                    response.errorBody()?.string().apply {
                        Log.e("ERROR1", this!!)
                        if (this.contains("Не верно введен телефон")) {
                            context.toast("Не верно введен телефон или пароль")
                        }
                    }
                }
            }
            loadingVisibility.value = false
        }
    }

    /**
     * The error phrase checked here differs from login's, because a wrong current password is
     * reported as "Неверный пароль".
     */
    fun changePassword(oldPassword: String, password: String, context: Context) {
        viewModelScope.launch {
            loadingVisibility.value = true
            repo.changePassword(oldPassword, password)?.let { response ->
                if (response.isSuccessful) {
                    Log.e("NewPassword", "${response.body()}")
                    successLiveData.value = true
                } else {
                    response.errorBody()?.string().apply {
                        Log.e("ERROR1", this!!)
                        if (this.contains("Неверный пароль")) {
                            context.toast("Неверный текущий пароль")
                        }
                    }
                }
            }
            loadingVisibility.value = false
        }
    }

    /**
     * getTerms and getPrivacy differ only in which repo call they make, and they post to the same
     * LiveData.
     */
    fun getTerms() {
        viewModelScope.launch {
            loadingVisibility.value = true
            repo.getTerm()?.let { response ->
                if (response.isSuccessful) {
                    Log.e("NewPassword", "${response.body()}")
                    successTermLiveData.value = response.body()
                } else {
                    response.errorBody()!!.string().apply {
                        Log.e("ERROR1", this)
                    }
                }
            }
            loadingVisibility.value = false
        }
    }

    fun getPrivacy() {
        viewModelScope.launch {
            loadingVisibility.value = true
            repo.getPrivacy()?.let { response ->
                if (response.isSuccessful) {
                    Log.e("NewPassword", "${response.body()}")
                    successTermLiveData.value = response.body()
                } else {
                    response.errorBody()!!.string().apply {
                        Log.e("ERROR1", this)
                    }
                }
            }
            loadingVisibility.value = false
        }
    }

    /**
     * Success posts the body converted to a string, so a null body arrives as the text "null".
     */
    fun isUserExist(phone: String) {
        viewModelScope.launch {
            loadingVisibility.value = true
            repo.isUserExist(phone)?.let { response ->
                if (response.isSuccessful) {
                    Log.e("NewPassword", "${response.body()}")
                    successIsUserExist.value = "${response.body()}"
                } else {
                    response.errorBody()!!.string().apply {
                        Log.e("ERRORISUser", this)
                        successIsUserExist.value = this
                    }
                }
            }
            loadingVisibility.value = false
        }
    }

    /**
     * Uses the same current-password error phrase as changePassword, and its success is reported
     * through the shared successLiveData.
     */
    fun changePhone(phone: String, context: Context) {
        viewModelScope.launch {
            loadingVisibility.value = true
            repo.changePhone(phone)?.let { response ->
                if (response.isSuccessful) {
                    Log.e("NewPassword", "${response.body()}")
                    successLiveData.value = true
                } else {
                    response.errorBody()?.string().apply {
                        Log.e("ERROR1", this!!)
                        if (this.contains("Неверный пароль")) {
                            context.toast("Неверный текущий пароль")
                        }
                    }
                }
            }
            loadingVisibility.value = false
        }
    }
}
