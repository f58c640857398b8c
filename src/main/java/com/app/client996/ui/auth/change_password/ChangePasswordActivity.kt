/*
 * Lets the user change their password. The Next button first checks the new password locally, then
 * passes the old and new passwords to the shared AuthViewModel's changePassword along with this
 * activity. The activity observes the view model's loading flag to show or hide BaseActivity's
 * dialog. Once the success flag turns true, it shows a toast and closes itself.
 */
package com.app.client996.ui.auth.change_password

import android.os.Bundle
import androidx.lifecycle.Observer
import com.app.client996.R
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.auth.AuthViewModel
import com.app.client996.utils.extensions.toast
import kotlinx.android.synthetic.main.activity_change_password.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangePasswordActivity : BaseActivity() {

    private val viewModel: AuthViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        initViewModels()
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        btn_next.setOnClickListener {
            if (isValidate()) {
                viewModel.changePassword(old_password.text.toString(), password.text.toString(), this)
            }
        }

        img_back.setOnClickListener {
            finish()
        }
    }

    /**
     * Both checks always run, so every failing rule sets an error. If a password is shorter than 8
     * characters and also differs from the repeat field, the mismatch message overwrites the
     * length message on the same field.
     */
    private fun isValidate(): Boolean {
        var isValid = true

        if (password.text.toString().length < 8) {
            password.error = "Пароль должен быть не менее 8 символов"
            isValid = false
        }

        if (password.text.toString() != password_repeat.text.toString()) {
            password.error = "Пароли не совпадают"
            isValid = false
        }

        return isValid
    }

    private fun initViewModels() {
        viewModel.loadingVisibility.observe(this, Observer {
            if (it) showDialog() else hideDialog()
        })

        viewModel.successLiveData.observe(this, Observer {
            if (it) {
                toast("Пароль сменен")
                finish()
            }
        })
    }
}
