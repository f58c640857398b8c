/*
 * Creates the Retrofit Api once and registers that instance as a Koin singleton.
 */
package com.app.client996.di

import com.app.client996.data.network.Api
import org.koin.dsl.module

private val retrofit = createNetworkClient()

val REST_API: Api =
    retrofit.create(
        Api::class.java
    )

val networkModule =
    module {
        single { REST_API }
    }
