/*
 * Collects a new phone number through a CountryCodePicker bound to the phone field. When the
 * number is valid, Next sends the full number with its plus prefix to VerificationPhoneActivity
 * with status 4 under request code 101. The picker's validity listener keeps isPhoneValid up to
 * date, and isValidate reads that flag when Next is pressed. A RESULT_OK from verification closes
 * this screen.
 */
package com.app.client996.ui.auth.change_phone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.app.client996.R
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.auth.register.verification_phone.VerificationPhoneActivity
import com.hbb20.CountryCodePicker
import kotlinx.android.synthetic.main.activity_new_phone.*

class NewPhoneActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_phone)

        setCCP()

        btn_next.setOnClickListener {
            if (isValidate()) {
                val intent = Intent(this, VerificationPhoneActivity::class.java)
                intent.putExtra("phone", ccp.fullNumberWithPlus)
                intent.putExtra("status", 4)
                startActivityForResult(intent, 101)
            }
        }

        img_back.setOnClickListener {
            finish()
        }
    }

    private fun setCCP() {
        ccp.changeDefaultLanguage(CountryCodePicker.Language.RUSSIAN)
        ccp.registerCarrierNumberEditText(phone)
        Log.e("Phone", ccp.fullNumberWithPlus)
        ccp.setPhoneNumberValidityChangeListener { isNumberValid ->
            isPhoneValid = isNumberValid
        }
    }

    private fun isValidate(): Boolean {
        var isValid = true

        if (!isPhoneValid) {
            phone.error = "Введите правильный номер"
            isValid = false
        }

        return isValid
    }

    // Starts false, so Next is rejected until the listener registered in setCCP reports the
    // entered number as valid.
    var isPhoneValid = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
