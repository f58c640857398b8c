/*
 * Each call forwards to Api and turns any thrown Exception into null, so callers must treat a null
 * result as a failed request.
 */
package com.app.client996.data.repository

import com.app.client996.data.network.Api

class ProfileRepo(private val api: Api) {

    suspend fun postProfile(name: String, surname: String, mid_name: String) = try
    {api.postProfile(name, surname, mid_name)} catch (e: Exception) {null}

    suspend fun getProfile() = try
    {api.getProfile()} catch (e: Exception) {null}

    /**
     * Only the token varies per call, because the second Api argument is always the fixed string
     * "android".
     */
    suspend fun device(token: String) = try
    {api.device(token, "android")} catch (e: Exception) {null}
}
