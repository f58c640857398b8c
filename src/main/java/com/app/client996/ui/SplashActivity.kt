package com.app.client996.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.app.client996.MainActivity
import com.app.client996.R
import com.app.client996.ui.auth.login.LoginActivity
import com.app.client996.ui.cart.SharedCart
import com.app.client996.ui.notification.NotificationViewModel
import com.app.client996.ui.pay.PayActivity
import com.app.client996.utils.DEF_VALUE
import com.app.client996.utils.TokenModule
import com.app.client996.utils.extensions.toast
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The launcher. Without a token it opens the login screen. With one it loads the subscription
 * types into SharedCart, then the normal-subscription status: a subscriber goes to MainActivity,
 * anyone else to PayActivity, and comes back here to be checked again once paid.
 */
class SplashActivity : BaseActivity() {

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<NotificationViewModel>() }

    private val PAY_REQUEST = 1111

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = TokenModule(this).getToken()
        if (token == null || token == DEF_VALUE) {
            openLogin()
            return
        }
        initViewModels()
        viewModel.getSubscription()
    }

    private fun initViewModels() {
        viewModel.loadingVisibility.observe(this, Observer { if (it) showDialog() else hideDialog() })

        viewModel.successSubscriptionLiveData.observe(this, Observer { types ->
            SharedCart.subscribe_types = types ?: arrayListOf()
            viewModel.getStatusSubscription()
        })

        viewModel.successStatusLiveData.observe(this, Observer { status ->
            if (status.has_normal_subscription) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                startActivityForResult(Intent(this, PayActivity::class.java), PAY_REQUEST)
            }
        })

        viewModel.errorLiveData.observe(this, Observer { error ->
            if (error.contains("Недопустимый токен")) {
                toast(getString(R.string.error_token))
                TokenModule(this).deleteToken()
                openLogin()
            } else {
                toast(error)
            }
        })
    }

    private fun openLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * After a payment the status is asked again; leaving the pay screen unpaid closes the app.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != PAY_REQUEST) return
        if (resultCode == Activity.RESULT_OK) viewModel.getStatusSubscription() else finish()
    }
}
