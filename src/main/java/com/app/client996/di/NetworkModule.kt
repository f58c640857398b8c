/*
 * Assembles the Retrofit client for the app: an OkHttp client with a logging interceptor,
 * 30-second read, connect and write timeouts, and a header interceptor, pointed at a base URL and
 * decoding JSON with Gson. createNetworkClient is the entry point and always asks for the auth
 * header. The header interceptor runs on every request and reads the stored token through
 * TokenModule each time. A token saved later therefore applies to later calls without rebuilding
 * the client.
 */
package com.app.client996.di

import com.app.client996.Application
import com.app.client996.utils.DEF_VALUE
import com.app.client996.utils.TokenModule
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The system property, when set, replaces the default base URL; Retrofit requires a base URL
 * ending in a slash.
 */
private val baseUrl = System.getProperty("client996.baseUrl", "http://203.0.113.10/api/")

/**
 * Level NONE makes the logging interceptor record nothing.
 */
private val sLogLevel = HttpLoggingInterceptor.Level.NONE

private fun getLogInterceptor() =
    HttpLoggingInterceptor().apply {
        level = sLogLevel
    }

fun createNetworkClient(): Retrofit {
    val client = okHttpClient(true)
    return retrofitClient(baseUrl, client)
}

private fun okHttpClient(addAuthHeader: Boolean): OkHttpClient {
    val builder =
        OkHttpClient.Builder()
            .addInterceptor(getLogInterceptor())

    setTimeOutToOkHttpClient(builder)

    builder.addInterceptor(headersInterceptor(addAuthHeader))
    return builder.build()
}

private fun retrofitClient(
    baseUrl: String,
    httpClient: OkHttpClient,
): Retrofit =
    Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

fun headersInterceptor(addAuthHeader: Boolean): Interceptor =

    Interceptor { chain ->
        val requestBuilder =
            chain.request().newBuilder()
                .addHeader(
                    "Content-Type",
                    "application/json",
                )

        if (addAuthHeader) {
            // Skips the Authorization header while getToken returns DEF_VALUE.
            if (TokenModule(Application.context).getToken() != DEF_VALUE) {
                requestBuilder.addHeader(
                    "Authorization",
                    "Token ${TokenModule(Application.context).getToken()}",
                )
            }
        }
        chain.proceed(requestBuilder.build())
    }

private fun setTimeOutToOkHttpClient(okHttpClientBuilder: OkHttpClient.Builder): OkHttpClient.Builder {
    okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS)
    okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
    okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS)
    return okHttpClientBuilder
}
