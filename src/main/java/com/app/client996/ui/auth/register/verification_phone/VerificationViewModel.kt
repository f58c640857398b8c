/*
 * Drives phone registration and phone verification for a screen, and reports every result through
 * LiveData that the UI observes. Firebase phone auth starts in startPhoneNumberVerification, which
 * hands mCallBacks to PhoneAuthProvider. Its onCodeSent stores the verification id that sendCode
 * later pairs with the typed code. Both that path and auto-completion end in
 * signInWithPhoneAuthCredential, which posts to isSuccessVerifyCode. Registration and phone
 * changes call the repository inside viewModelScope, with loadingVisibility raised around each
 * call.
 */
package com.app.client996.ui.auth.register.verification_phone

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.client996.Application
import com.app.client996.data.repository.VerificationRepo
import com.app.client996.utils.TokenModule
import com.app.client996.utils.extensions.toast
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class VerificationViewModel(private val repo: VerificationRepo):ViewModel() {
    var loadingVisibility = MutableLiveData<Boolean>()
    var errorLiveData = MutableLiveData<String>()

    /**
     * Stays null until Firebase sends a code or auto-completes, so sendCode works only after
     * startPhoneNumberVerification has triggered one of those callbacks.
     */
    private var storedVerificationId: String? = null
    private val TAG = this::class.java.simpleName
    private var auth: FirebaseAuth = FirebaseAuth.getInstance()
    val isSuccessVerifyCode = MutableLiveData<Boolean>()

    var successCodeLiveData = MutableLiveData<Boolean>()
    /**
     * Assigned only in onCodeSent, so as a lateinit it must not be read before a code has been
     * sent.
     */
    private lateinit var resendToken: PhoneAuthProvider.ForceResendingToken

    /**
     * If the request succeeds, the returned token is stored and successCodeLiveData is set. If it
     * fails, the raw error body goes to errorLiveData. A null response skips both branches, but
     * loading is still switched off afterwards.
     */
    fun auth(phone:String,password:String){
        Log.e("PP", phone)
        viewModelScope.launch {
            loadingVisibility.value = true

            repo.register(phone, password)?.apply {
                if (isSuccessful){
                    TokenModule(Application.context).saveToken(body()?.token)
                    successCodeLiveData.value=true
                } else {
                    val error = errorBody()!!.string()
                    Log.e("ERROR1", error)
                    errorLiveData.value = error
                }
            }

            loadingVisibility.value = false

        }
    }
    /**
     * Firebase invokes these. onVerificationCompleted fires when verification finishes without the
     * user typing a code, so it signs in right away.
     */
    private var mCallBacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            Log.e(TAG, "onVerificationCompleted:$credential")
            signInWithPhoneAuthCredential(credential)
            storedVerificationId = credential.zzc()
        }

        // The exception itself is dropped, so observers only see false.
        override fun onVerificationFailed(e: FirebaseException) {
            isSuccessVerifyCode.value = false
        }

        override fun onCodeSent(verificationId: String,token: PhoneAuthProvider.ForceResendingToken) {
            Log.e(TAG, "onCodeSent")
            storedVerificationId = verificationId
            resendToken = token
        }
    }

    fun isSuccessVerify(): LiveData<Boolean> {
        return isSuccessVerifyCode
    }
    fun startPhoneNumberVerification(activity: Activity, phoneNumber: String) {
        Log.e("NUMBER", phoneNumber)
        // The code is valid for a 60-second timeout, and the callbacks are bound to the given
        // activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber,
            60,
            TimeUnit.SECONDS,
            activity,
            mCallBacks
        )
    }

     fun sendCode(code: String) {
        storedVerificationId?.let {
            val credential = PhoneAuthProvider.getCredential(it, code)
            signInWithPhoneAuthCredential(credential)
        } ?: kotlin.run {
            // With no verification id, no credential can be built, so the error is reported
            // instead.
            errorLiveData.value = ""
        }
    }
    /**
     * Sign-in is asynchronous, and the listener posts the task's success flag to
     * isSuccessVerifyCode once Firebase finishes.
     */
    fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        auth.signInWithCredential(credential)
            .addOnCompleteListener { task: Task<AuthResult> ->
                Log.e(TAG, "signed in successfully" + task.isSuccessful.toString())
                isSuccessVerifyCode.value = task.isSuccessful

            }
    }

    /**
     * This shares successCodeLiveData with auth, so an observer cannot tell which call succeeded.
     * Only an error body containing the matched message produces a toast; any other error is just
     * logged.
     */
    fun changePhone(phone: String,context: Context) {
        viewModelScope.launch {
            loadingVisibility.value = true

            repo.changePhone(phone)?.apply {
                if (isSuccessful){
                    Log.e("NewPassword",body().toString())
                    successCodeLiveData.value=true
                } else {
                    val error = errorBody()!!.string()
                    Log.e("ERROR1", error)
                    if (error.contains("Неверный пароль")){
                        context.toast("Неверный текущий пароль")
                    }
                }
            }

            loadingVisibility.value = false

        }
    }
}
