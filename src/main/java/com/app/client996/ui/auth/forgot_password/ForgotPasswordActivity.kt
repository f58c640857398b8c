/*
 * Collects a phone number through a country code picker, asks the shared auth view model whether
 * an account exists for it, and opens phone verification when the answer says it does. The
 * picker's validity listener keeps isPhoneValid up to date, and the next button reads that flag
 * before it calls isUserExist. The view model reports back through LiveData: loadingVisibility
 * shows or hides the base activity's dialog, and successIsUserExist chooses between navigation and
 * a toast.
 */
package com.app.client996.ui.auth.forgot_password

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.app.client996.R
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.auth.AuthViewModel
import com.app.client996.ui.auth.register.verification_phone.VerificationPhoneActivity
import com.app.client996.utils.extensions.toast
import com.hbb20.CountryCodePicker
import kotlinx.android.synthetic.main.activity_forgot_password.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ForgotPasswordActivity : BaseActivity() {


    private val viewModel: AuthViewModel by viewModel()

    /**
     * Starts false, and only the picker listener changes it, so pressing next before typing a
     * valid number is rejected.
     */
    var isPhoneValid = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        setOnClickListeners()

        setCCP()

        initViewModels()
    }


    private fun setCCP() {
        ccp.changeDefaultLanguage(CountryCodePicker.Language.RUSSIAN)
        // Binding the phone field lets the picker build fullNumberWithPlus from the chosen country
        // code plus the typed digits, and report validity changes.
        ccp.registerCarrierNumberEditText(findViewById(R.id.phone))
        Log.e("Phone", ccp.fullNumberWithPlus)

        ccp.setPhoneNumberValidityChangeListener { isValidNumber -> isPhoneValid = isValidNumber }
    }

    private fun setOnClickListeners() {

        findViewById<Button>(R.id.btn_next).setOnClickListener {

            if (isValidate()) {

                viewModel.isUserExist(ccp.fullNumberWithPlus)
            }

        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {

            finish()
        }

    }


    /**
     * Gives only the last validity the picker reported; on false it puts the error text on the
     * phone field.
     */
    private fun isValidate(): Boolean {
        var valid = true

        if (!isPhoneValid) {
            phone.error = "Введите правильный номер"
            valid = false
        }

        return valid
    }

    private fun initViewModels() {

        viewModel.loadingVisibility.observe(this, Observer { isLoading ->
            if (isLoading) showDialog()
            else hideDialog()
        })

        // Only a response containing this exact phrase counts as success; any other text,
        // including other wording from the server, shows the toast. The number is read from the
        // picker again here, so an edit made after pressing next changes what is passed on.
        viewModel.successIsUserExist.observe(this, Observer { userExist ->
            if (userExist.contains("Пользователь существует")){



                startActivity(
                    Intent(
                        this,
                        VerificationPhoneActivity::class.java
                    ).apply {
                        putExtra("phone", ccp.fullNumberWithPlus)
                        putExtra("status", 2)
                    })

            } else {
                toast("Аккаунт с таким номером не существует")
                }
        })

    }
}
