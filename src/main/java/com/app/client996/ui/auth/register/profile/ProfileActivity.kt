/*
 * Collects first, last and middle names during registration and sends them through
 * ProfileViewModel.postProfile once the first and last names are non-empty. A true value on
 * successLiveData starts SplashActivity and finishes this screen, while a false value leaves the
 * user here to retry. The loading flag shows or hides the progress dialog.
 */
package com.app.client996.ui.auth.register.profile

import android.content.Intent
import android.os.Bundle
import com.app.client996.R
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.SplashActivity
import kotlinx.android.synthetic.main.activity_profile.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileActivity : BaseActivity() {
    private val viewModel: ProfileViewModel by viewModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        btn_next.setOnClickListener {
            if (isValidate()) {
                viewModel.postProfile(
                    name.text.toString(),
                    surname.text.toString(),
                    mid_name.text.toString(),
                    this@ProfileActivity
                )
            }
        }
        img_back.setOnClickListener {
            finish()
        }
        viewModel.successLiveData.observe(this) {
            if (it) {
                startActivity(Intent(this, SplashActivity::class.java))
                finish()
            }
        }
        viewModel.loadingVisibility.observe(this) {
            if (it) showDialog() else hideDialog()
        }
    }

    /**
     * Checks both required fields before returning, so each empty one is marked. The middle name
     * may stay empty.
     */
    private fun isValidate(): Boolean {
        var valid = true
        if (name.text.toString().isEmpty()) {
            name.error = "Введите данные"
            valid = false
        }

        if (surname.text.toString().isEmpty()) {
            surname.error = "Введите данные"
            valid = false
        }

        return valid
    }

    override fun onResume() {
        super.onResume()
    }
}
