/*
 * Shows the phone number passed in the "phone" extra. On Next, it hands that number to
 * VerificationPhoneActivity with status 3 under request code 101, and it closes itself once
 * verification returns RESULT_OK.
 */
package com.app.client996.ui.auth.change_phone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.app.client996.R
import com.app.client996.ui.auth.register.verification_phone.VerificationPhoneActivity
import kotlinx.android.synthetic.main.activity_change_phone.*

class ChangePhoneActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)

        phone.text = intent.getStringExtra("phone")

        btn_next.setOnClickListener {
            val intent = Intent(this, VerificationPhoneActivity::class.java)
            intent.putExtra("phone", phone.text.toString())
            intent.putExtra("status", 3)
            startActivityForResult(intent, 101)
        }

        img_back.setOnClickListener {
            finish()
        }
    }

    // Only the result code is checked, not the request code, so any child activity that returns
    // RESULT_OK finishes this screen.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
