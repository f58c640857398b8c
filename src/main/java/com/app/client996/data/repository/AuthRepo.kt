/*
 * Forwards each account call to Api and returns its Retrofit Response, or null when the call
 * throws, so callers must handle null before reading status or body.
 */
package com.app.client996.data.repository

import com.app.client996.data.Term
import com.app.client996.data.model.Token
import com.app.client996.data.network.Api
import retrofit2.Response

class AuthRepo(private val api: Api) {

    /**
     * A non-null result can still be an HTTP error; null only means api.login threw, and the
     * exception is discarded.
     */
    suspend fun login(phone: String, password: String): Response<Token>? = try {
        api.login(phone, password)
    } catch (e: Exception) {
        null
    }

    suspend fun device(deviceId: String): Response<Any>? = try {
        // The platform argument is fixed, so callers pass only the device identifier.
        api.device(deviceId, "android")
    } catch (e: Exception) {
        null
    }

    suspend fun newPassword(phone: String, password: String): Response<Any>? = try {
        api.resetPassWord(phone, password)
    } catch (e: Exception) {
        null
    }

    suspend fun changePassword(oldPassword: String, password: String): Response<Any>? = try {
        api.changePassWord(oldPassword, password)
    } catch (e: Exception) {
        null
    }

    suspend fun getTerm(): Response<Term>? = try {
        api.getTerm()
    } catch (e: Exception) {
        null
    }

    /**
     * Uses the same Term response type as getTerm; only the endpoint differs.
     */
    suspend fun getPrivacy(): Response<Term>? = try {
        api.getPrivacy()
    } catch (e: Exception) {
        null
    }

    suspend fun isUserExist(phone: String): Response<Any>? = try {
        api.isUserExist(phone)
    } catch (e: Exception) {
        null
    }

    suspend fun changePhone(phone: String): Response<Any>? = try {
        api.changePhone(phone)
    } catch (e: Exception) {
        null
    }
}
