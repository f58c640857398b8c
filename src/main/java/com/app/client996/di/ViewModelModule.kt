/*
 * Registers how each screen's ViewModel is built, pairing every ViewModel with the one repository
 * it is constructed from. Koin runs each lambda only when a screen asks for that ViewModel,
 * resolving the repository from the container at that moment.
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
import com.app.client996.ui.auth.AuthViewModel
import com.app.client996.ui.auth.register.profile.ProfileViewModel
import com.app.client996.ui.auth.register.verification_phone.VerificationViewModel
import com.app.client996.ui.cart.CartViewModel
import com.app.client996.ui.cart.logistick.LogisticViewModel
import com.app.client996.ui.factory.FactoryViewModel
import com.app.client996.ui.faq.FaqViewModel
import com.app.client996.ui.history_order.HistoryViewModel
import com.app.client996.ui.history_order.history.OrderHistoryViewModel
import com.app.client996.ui.main.MainViewModel
import com.app.client996.ui.notification.NotificationViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Every repository named here must be defined in a Koin module started together with this one;
 * otherwise get throws when that ViewModel is first requested, not at startup.
 */
val viewModelModule = module {
    // The explicit type argument makes get look up exactly that repository definition rather than
    // relying on the constructor's parameter type.
    viewModel { VerificationViewModel(get<VerificationRepo>()) }
    viewModel { ProfileViewModel(get<ProfileRepo>()) }
    viewModel { AuthViewModel(get<AuthRepo>()) }
    viewModel { MainViewModel(get<HomeRepo>()) }
    viewModel { FactoryViewModel(get<FactoryRepo>()) }
    viewModel { CartViewModel(get<CartRepo>()) }
    viewModel { HistoryViewModel(get<HistoryRepo>()) }
    viewModel { FaqViewModel(get<FaqRepo>()) }
    viewModel { NotificationViewModel(get<NotificationRepo>()) }
    viewModel { LogisticViewModel(get<LogisticRepo>()) }
    // This resolves a separate OrderHistoryRepository definition, distinct from the HistoryRepo
    // given to HistoryViewModel above.
    viewModel { OrderHistoryViewModel(get<OrderHistoryRepository>()) }

}
