/*
 * Registration and phone changes go straight to Api, and a thrown Exception becomes null instead
 * of reaching the caller.
 */
package com.app.client996.data.repository

import com.app.client996.data.model.Token
import com.app.client996.data.network.Api

import retrofit2.Response

class VerificationRepo(private val api : Api) {

    /**
     * A non-null Response can still hold an error status, since only thrown exceptions become
     * null.
     */
    suspend fun register(phone: String, password: String): Response<Token>? =
        try { api.register( phone, password)
} catch (e: Exception) {null }

    suspend fun changePhone(phone: String): Response<Any>? = try
    {api.changePhone(phone)} catch (e: Exception) {null}
}
