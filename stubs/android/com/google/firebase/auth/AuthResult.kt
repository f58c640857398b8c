// Stand-in for Firebase Auth's AuthResult (not served here): the result of a successful sign-in.
package com.google.firebase.auth

class AuthResult internal constructor()
