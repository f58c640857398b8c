/*
 * Collects a phone number through a country code picker, plus a password entered twice, and checks
 * them locally. It then asks AuthViewModel whether an account already uses the full international
 * number. The reply arrives through successIsUserExist: a "not found" reply opens
 * VerificationPhoneActivity with the phone, the password and status 1, and any other reply shows a
 * toast. onCreate wires the observers before the click listeners, so no reply can arrive
 * unobserved.
 */
package com.app.client996.ui.auth.register

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.app.client996.R
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.auth.AuthViewModel
import com.app.client996.ui.auth.register.verification_phone.VerificationPhoneActivity
import com.app.client996.utils.extensions.toast
import com.hbb20.CountryCodePicker
import kotlinx.android.synthetic.main.activity_register.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterActivity : BaseActivity() {
    /**
     * Only the picker's validity listener writes this. It starts false, so Next is rejected until
     * the picker has judged the typed number valid.
     */
    var isPhoneValid: Boolean = false
    private val viewModel: AuthViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initViewModels()
        setOnClickListeners()
        setCCP()
    }

    private fun setCCP() {
        ccp.changeDefaultLanguage(CountryCodePicker.Language.RUSSIAN)
        // Binds the phone field to the picker, so fullNumberWithPlus joins the selected country
        // code with whatever the user typed.
        ccp.registerCarrierNumberEditText(phone)
        Log.e("Phone",ccp.fullNumberWithPlus)
        ccp.setPhoneNumberValidityChangeListener { isPhoneValid = it }
    }

    private fun setOnClickListeners() {
        btn_next.setOnClickListener {
            if (isValidate()) viewModel.isUserExist(ccp.fullNumberWithPlus)
        }
        img_back.setOnClickListener {
            finish()
        }
    }

    /**
     * Runs every check instead of stopping at the first, so all failing fields get an error at
     * once. A password that is both short and mismatched, such as 1234567 against 1234568, shows
     * the mismatch message because that error is set last.
     */
    private fun isValidate(): Boolean {
        var valid = true
        if (password.text.toString().length < 8) {
            password.error = "Пароль должен быть не менее 8 символов"
            valid = false
        }

        if (password.text.toString() != password_repeat.text.toString()) {
            password.error = "Пароли не совпадают"
            valid = false
        }

        if (!isPhoneValid) {
            phone.error = "Введите правильный номер"
            valid = false
        }
        return valid
    }

    private fun initViewModels() {
        viewModel.loadingVisibility.observe(this) {
            if (it) showDialog() else hideDialog()
        }
        viewModel.successIsUserExist.observe(this) {
            // No account with this number yet: continue to phone verification
            if (it.contains("Не найдено")) {
                startActivityForResult(
                    Intent(
                        this,
                        VerificationPhoneActivity::class.java
                    ).putExtra("phone", ccp.fullNumberWithPlus)
                        .putExtra("password", password.text.toString()).putExtra("status", 1), 101
                )
            }
            else{
                toast("Аккаунт с таким номером уже существует")
            }
        }
    }

}
