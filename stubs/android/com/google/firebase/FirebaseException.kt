// Stand-in for Firebase's FirebaseException (the library is not served here): the error a failed
// sign-in task carries.
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
