/*
 * Shows the sign-in screen: a country-code picker paired with the phone field, a password field
 * and a consent checkbox that gates sign-in, registration and password recovery. The picker's
 * validity callback keeps isPhoneValid current, and isValidate reads that flag along with the
 * password length before the number and password go to AuthViewModel.login. The view model's
 * LiveData then drives the progress dialog and, on success, a jump to SplashActivity. onCreate
 * wires the picker before the click listeners so that the number they read always comes from the
 * registered phone field.
 */
package com.app.client996.ui.auth.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.app.client996.R
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.SplashActivity
import com.app.client996.ui.auth.AuthViewModel
import com.app.client996.ui.auth.forgot_password.ForgotPasswordActivity
import com.app.client996.ui.auth.register.RegisterActivity
import com.app.client996.utils.ClickSpan
import com.app.client996.utils.extensions.toast
import com.bumptech.glide.Glide
import com.hbb20.CountryCodePicker
import org.koin.androidx.viewmodel.ext.android.viewModel

open class LoginActivity : BaseActivity() {
    private val viewModel: AuthViewModel by viewModel()
    /**
     * Starts false and changes only through the picker's validity listener in setCCP, so an
     * untouched phone field never passes isValidate.
     */
    var isPhoneValid = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        Glide.with(this)
            .load(R.drawable.login_background)
            .into(findViewById<ImageView>(R.id.background_image))

        // The picker must be bound to the phone EditText first, since fullNumberWithPlus and the
        // validity callbacks both come from the picker combining its selected code with that
        // field.
        setCCP()
        initViewModels()
        setOnClickListeners()
        initTerms()
    }

    private fun initTerms() {
        // Both phrases are made clickable inside the same terms TextView; this one opens
        // TermActivity with is_privacy true, which shows the privacy text.
        ClickSpan.clickify(findViewById<TextView>(R.id.terms), "Политика конфиденциальности", object : ClickSpan.OnClickListener {
            override fun onClick() {
                startActivity(Intent(this@LoginActivity, TermActivity::class.java).putExtra("is_privacy", true))
            }
        })
        ClickSpan.clickify(findViewById<TextView>(R.id.terms), "правила использования", object : ClickSpan.OnClickListener {
            override fun onClick() {
                startActivity(Intent(this@LoginActivity, TermActivity::class.java).putExtra("is_privacy", false))
            }
        })
    }

    private fun setOnClickListeners() {
        findViewById<Button>(R.id.btn_sign_in).setOnClickListener {
            // With the box unchecked, only a toast is shown and no validation or login runs.
            if (findViewById<CheckBox>(R.id.check).isChecked) {
                Log.e("PP", findViewById<CountryCodePicker>(R.id.ccp).fullNumberWithPlus)
                // isValidate runs both checks before returning, so the password and phone errors
                // can appear together.
                if (isValidate())
                    viewModel.login(findViewById<CountryCodePicker>(R.id.ccp).fullNumberWithPlus,findViewById<EditText>(R.id.password).text.toString(), this)
            } else
                toast(
                    "Прочитайте политику конфиденциальности и поставьте галочку"
                )


        }
        findViewById<TextView>(R.id.register).setOnClickListener {
            if (findViewById<CheckBox>(R.id.check).isChecked)
                startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
            else
                toast(
                    "Прочитайте политику конфиденциальности и поставьте галочку"
                )
        }
        findViewById<TextView>(R.id.forgot_password).setOnClickListener {
            if (findViewById<CheckBox>(R.id.check).isChecked)
                startActivity(Intent(this@LoginActivity, ForgotPasswordActivity::class.java))
            else
                toast(
                    "Прочитайте политику конфиденциальности и поставьте галочку"
                )
        }
    }

    private fun initViewModels() {
        // The dialog helpers come from BaseActivity; each true emission shows the dialog and each
        // false one hides it.
        viewModel.loadingVisibility.observe(this, Observer { value ->
            if (value) showDialog() else hideDialog()

        })
        viewModel.successLiveData.observe(this, Observer { value ->
            if (value) {
                startActivity(Intent(this@LoginActivity, SplashActivity::class.java))
                // Finishing removes the login screen from the back stack, so Back from the splash
                // screen does not return here.
                finish()
            }

        })
    }

    private fun setCCP() {
        findViewById<CountryCodePicker>(R.id.ccp).changeDefaultLanguage(CountryCodePicker.Language.RUSSIAN)
        findViewById<CountryCodePicker>(R.id.ccp).registerCarrierNumberEditText(findViewById<EditText>(R.id.phone))
        Log.e("Phone", findViewById<CountryCodePicker>(R.id.ccp).fullNumberWithPlus)
        findViewById<CountryCodePicker>(R.id.ccp).setPhoneNumberValidityChangeListener {
            isPhoneValid = it == true
        }
    }

    private fun isValidate(): Boolean {
        var valid = true
        // Length counts raw characters with no trimming, so "1234567" (7) fails and any 8
        // characters, spaces included, pass.
        if (findViewById<EditText>(R.id.password).text.toString().length < 8) {
            findViewById<EditText>(R.id.password).error = "Пароль должен быть не менее 8 символов"
            valid = false
        }
        // Reads the cached flag instead of asking the picker, so it reflects the last validity
        // callback.
        if (!isPhoneValid) {
            findViewById<EditText>(R.id.phone).error = "Введите правильный номер"
            valid = false
        }
        return valid
    }
}
