// Stand-in for Firebase Auth's FirebaseAuth (not served here): signs in only with the code that
// PhoneAuthProvider made for the credential's verification id.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseAuth private constructor() {

    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> =
        if (PhoneAuthProvider.codes[credential.verificationId] == credential.code)
            Tasks.forResult(AuthResult())
        else
            Tasks.forException(FirebaseException("The verification code is invalid"))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
