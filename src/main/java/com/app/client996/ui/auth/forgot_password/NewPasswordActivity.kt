/*
 * Last step of a password reset: it checks the new password on the device, then sends it through
 * the auth view model's newPassword together with the phone number from the launching intent. The
 * view model's LiveData drives the screen: loadingVisibility toggles the dialog, and
 * successLiveData reports the result.
 */
package com.app.client996.ui.auth.forgot_password

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.app.client996.R
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.auth.AuthViewModel
import com.app.client996.ui.auth.login.LoginActivity
import com.app.client996.utils.extensions.toast
import kotlinx.android.synthetic.main.activity_new_password.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewPasswordActivity : BaseActivity() {

    private val viewModel: AuthViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_password)

        initViewModels()

        setOnClickListeners()
    }


    private fun setOnClickListeners() {

        findViewById<Button>(R.id.btn_next).setOnClickListener {
            // The phone extra must be present. Without it, the `!!` throws only when next is
            // pressed, not when the screen opens. The activity itself is passed to newPassword.
            if (isValidate()) viewModel.newPassword(
                intent.getStringExtra("phone")!!,
                password.text.toString(), this@NewPasswordActivity
            )
        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {

            finish()

        }

    }

    /**
     * Both checks always run and both write to the password field. When both fail, the mismatch
     * text replaces the length text; for example, "abc" against "abd" shows only the mismatch
     * message.
     */
    private fun isValidate(): Boolean {
        var valid = true

        // Counts characters of any kind, so eight spaces pass.
        if (password.text.toString().length < 8) {
            password.error = "Пароль должен быть не менее 8 символов"
            valid = false
        }
        if (password.text.toString() != password_repeat.text.toString()){
            password.error = "Пароли не совпадают"
            valid = false
        }

        return valid
    }

    private fun initViewModels() {
        viewModel.loadingVisibility.observe(this, Observer { isLoading ->
            if (isLoading) showDialog()
            else hideDialog()
        })

        // Only true is handled: a toast, then the login screen in a new task, which closes the
        // reset screens. False does nothing.
        viewModel.successLiveData.observe(this, Observer {

            if (it){

                toast("Пароль сменен")

                startActivity(Intent(this, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }

        })

    }
}
