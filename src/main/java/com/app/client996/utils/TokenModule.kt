/*
 * Stores a token string and a slide string in one private preferences file, and an integer
 * user-info value in a second file, with read, write and remove methods for each. Writes go
 * through apply, so the in-memory value changes at once and the disk write happens in the
 * background.
 */
package com.app.client996.utils

import android.content.Context
import android.content.SharedPreferences

class TokenModule(context: Context) {

    private val KEY = "token"
    private val SLIDE = "slide"
    private val USER_INFO = "user-info"

    /**
     * The token file and the token entry share the name "token", and the slide value lives in this
     * same file.
     */
    private val sharedPref: SharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
    private val sharedPrefProfile: SharedPreferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE)

    fun getToken(): String? {
        return sharedPref.getString(KEY, DEF_VALUE)
    }

    fun saveToken(token: String?) {
        val editor = getEditor()
        editor.putString(KEY, token)
        editor.apply()
    }

    fun deleteToken() {
        val editor = getEditor()
        editor.remove(KEY)
        editor.apply()
    }

    fun getUserInfo(): Int {
        // Returns -1 when no value has been stored, or after deleteUserInfo has run.
        return sharedPrefProfile.getInt(USER_INFO, -1)
    }
    fun setUserInfo(data: Int) {
        val editor = getProfileEditor()
        editor.putInt(USER_INFO, data)
        editor.apply()
    }

    fun deleteUserInfo() {
        val editor = getProfileEditor()
        editor.remove(USER_INFO)
        editor.apply()
    }

    private fun getEditor(): SharedPreferences.Editor {
        return sharedPref.edit()
    }
    private fun getProfileEditor(): SharedPreferences.Editor {
        return sharedPrefProfile.edit()
    }


    fun getSlide(): String? {
        return sharedPref.getString(SLIDE, DEF_VALUE)
    }

    fun saveSlide(slide: String?) {
        val editor = getEditor()
        editor.putString(SLIDE, slide)
        editor.apply()
    }

}
