// Stand-in for Firebase Auth's PhoneAuthProvider (not served here). No SMS is sent: each request makes
// a 6-digit code, writes it to the log (tag "PhoneAuthStub") and hands a verification id to onCodeSent.
package com.google.firebase.auth

import android.app.Activity
import android.util.Log
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class PhoneAuthProvider private constructor() {

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        abstract fun onCodeSent(verificationId: String, token: ForceResendingToken)
    }

    class ForceResendingToken internal constructor()

    /** The timeout is not enforced: a made code stays valid for the life of the process. */
    fun verifyPhoneNumber(
        phoneNumber: String,
        timeout: Long,
        unit: TimeUnit,
        activity: Activity,
        callbacks: OnVerificationStateChangedCallbacks
    ) {
        if (phoneNumber.isBlank()) {
            callbacks.onVerificationFailed(FirebaseException("Invalid phone number"))
            return
        }
        val verificationId = UUID.randomUUID().toString()
        val code = Random.nextInt(100000, 1000000).toString()
        codes[verificationId] = code
        Log.i(TAG, "Verification code for $phoneNumber: $code")
        callbacks.onCodeSent(verificationId, ForceResendingToken())
    }

    companion object {
        private const val TAG = "PhoneAuthStub"
        private val instance = PhoneAuthProvider()

        /** verification id -> the code made for it, kept for the whole process */
        internal val codes = ConcurrentHashMap<String, String>()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getCredential(verificationId: String, code: String) = PhoneAuthCredential(verificationId, code)
    }
}
