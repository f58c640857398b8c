/*
 * Registers eleven repositories as Koin singletons. Each one is built lazily on its first request,
 * with its one constructor argument resolved from the container by type.
 */
package com.app.client996.di

import com.app.client996.data.repository.AuthRepo
import com.app.client996.data.repository.CartRepo
import com.app.client996.data.repository.FactoryRepo
import com.app.client996.data.repository.FaqRepo
import com.app.client996.data.repository.HistoryRepo
import com.app.client996.data.repository.HomeRepo
import com.app.client996.data.repository.LogisticRepo
import com.app.client996.data.repository.NotificationRepo
import com.app.client996.data.repository.OrderHistoryRepository
import com.app.client996.data.repository.ProfileRepo
import com.app.client996.data.repository.VerificationRepo

import org.koin.dsl.module

/**
 * Whatever module provides the types these get() calls ask for must also be loaded, or Koin fails
 * when the repository is first injected.
 */
val repositoryModule = module {
    // Because this is a single, every injection point shares one instance, so any state a
    // repository keeps is app-wide.
    single { VerificationRepo(get()) }
    single { ProfileRepo(get()) }
    single { AuthRepo(get()) }
    single { HomeRepo(get()) }
    single { FactoryRepo(get()) }
    single { CartRepo(get()) }
    single { HistoryRepo(get()) }

    single { FaqRepo(get()) }
    single { NotificationRepo(get()) }
    single { LogisticRepo(get()) }
    single { OrderHistoryRepository(get()) }
}
