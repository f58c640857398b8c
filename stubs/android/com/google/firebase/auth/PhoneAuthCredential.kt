// Stand-in for Firebase Auth's PhoneAuthCredential (not served here): a verification id and the code
// typed for it.
package com.google.firebase.auth

class PhoneAuthCredential internal constructor(
    internal val verificationId: String,
    internal val code: String
) {
    /** The verification id this credential answers (VerificationViewModel stores it). */
    fun zzc(): String? = verificationId
}
