/*
 * Drives a phone-verification screen: it reads a phone number and a numeric "status" extra from
 * the launching intent, asks VerificationViewModel to send a code, and runs a 60-second countdown
 * that locks the resend button. The typed code goes to the view model, and its verify result picks
 * the next step by status: 1 authenticates and then opens ProfileActivity, 2 opens
 * NewPasswordActivity, 3 opens NewPhoneActivity, and any other value calls changePhone. View model
 * errors show a toast and then either go to login or close the screen.
 */
package com.app.client996.ui.auth.register.verification_phone

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.app.client996.R
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.auth.change_phone.NewPhoneActivity
import com.app.client996.ui.auth.forgot_password.NewPasswordActivity
import com.app.client996.ui.auth.login.LoginActivity
import com.app.client996.ui.auth.register.profile.ProfileActivity
import com.app.client996.utils.extensions.gone
import com.app.client996.utils.extensions.toast
import org.koin.androidx.viewmodel.ext.android.viewModel

class VerificationPhoneActivity : BaseActivity() {

    private val viewModel: VerificationViewModel by viewModel()

    /**
     * Stays empty until initViews reads the "phone" extra, so initViews must run before
     * initViewModels, which sends this number.
     */
    var phoneText = ""
    /**
     * Holds the countdown started by timerStart so that onDestroy can cancel it.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_phone)
        initViews()
        setOnclickListeners()
        initViewModels()
    }

    private fun initViewModels() {
        viewModel.startPhoneNumberVerification(this, phoneText)
        // The countdown starts together with the first send, so resend stays locked for the first
        // minute.
        timerStart()
        viewModel.isSuccessVerify().observe(this, Observer { statusSuccess ->
            checkCode(statusSuccess)
        })
        viewModel.loadingVisibility.observe(this, Observer { visible ->
            if (visible) {
                showDialog()
            } else {
                hideDialog()
            }
        })
        // An error containing the "number already in use" text sends the user to a fresh login
        // task; any other error closes this screen after the toast.
        viewModel.errorLiveData.observe(this, Observer { error ->
            if (error.contains("Этот номер уже используется")) {
                toast("Этот номер уже используется")
                startActivityLogin()
            } else {
                toast(error)
                finish()
            }
        })
        // With status 1 a success continues to profile setup; with any other status it shows a
        // confirmation toast and returns RESULT_OK to the caller.
        viewModel.successCodeLiveData.observe(this, Observer { success ->
            if (success) {
                if (intent.getIntExtra("status", 1) == 1) {
                    startActivity(Intent(this, ProfileActivity::class.java))
                    finish()
                } else {
                    toast("Номер сменен").also {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        // A missing extra becomes an empty string, which is then shown and sent as the number.
        phoneText = intent.getStringExtra("phone") ?: ""
        findViewById<TextView>(R.id.phone).setText("Подтвердить $phoneText")
        findViewById<TextView>(R.id.text).setText(phoneText)
        // Status 3 and above hides the wrong-number link and the step label; missing status counts
        // as 1, so both stay visible.
        if (intent.getIntExtra("status", 1) >= 3) {
            findViewById<TextView>(R.id.txt_wrong_number).gone()
            findViewById<TextView>(R.id.step).visibility = View.INVISIBLE
        }
    }


    private fun setOnclickListeners() {
        findViewById<RelativeLayout>(R.id.btn_resend).setOnClickListener {
            viewModel.startPhoneNumberVerification(this, phoneText)
            timerStart()
        }
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            val code = findViewById<EditText>(R.id.code)
            // Only emptiness is checked here; length and format are left to the view model.
            if (code.text.toString().length > 0) {
                viewModel.sendCode(code.text.toString())
            } else {
                toast("Введите код")
            }
        }
        findViewById<TextView>(R.id.txt_wrong_number).setOnClickListener {
            startActivityLogin()

        }
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
    }

    private fun timerStart() {
        // The gray background marks resend as locked until onFinish paints it red again.
        findViewById<RelativeLayout>(R.id.btn_resend).setBackground(getResources().getDrawable(R.drawable.gray_button))
        // Runs for 60000 ms and ticks every 1000 ms, so the label counts down about once a second.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<RelativeLayout>(R.id.btn_resend).setClickable(false)
                // Example: 59000 ms left gives 59 whole seconds, 0 minutes and 59 seconds, shown
                // as "0:59"; 60000 ms would show "1:00".
                val seconds: Int = (millisUntilFinished / 1000).toInt() % 60
                val minutes: Int = (millisUntilFinished / 1000).toInt() / 60
                findViewById<TextView>(R.id.time).text = String.format("%d:%02d", minutes, seconds)
            }

            // Clears the label and makes resend clickable again once the full minute has passed.
            override fun onFinish() {
                findViewById<TextView>(R.id.time).text = ""
                findViewById<RelativeLayout>(R.id.btn_resend).setClickable(true)
                findViewById<RelativeLayout>(R.id.btn_resend).setBackground(getResources().getDrawable(R.drawable.red_button))
            }
        }.start()
    }

    override fun onDestroy() {
        // Stops later ticks from writing to the views of a destroyed activity.
        timer?.cancel()
        super.onDestroy()
    }

    private fun checkCode(success: Boolean) {
        if (success) {
            // A missing status extra counts as 1, the registration path, which logs in with the
            // password passed by the caller.
            if (intent.getIntExtra("status", 1) == 1) {
                viewModel.auth(phoneText, intent.getStringExtra("password") ?: "")
            } else if (intent.getIntExtra("status", 1) == 2) {
                startActivity(Intent(this, NewPasswordActivity::class.java).putExtra("phone", phoneText))
            } else if (intent.getIntExtra("status", 1) == 3) {
                startActivity(Intent(this, NewPhoneActivity::class.java).putExtra("phone", phoneText))
                // Returns RESULT_OK to the caller after handing the number over to
                // NewPhoneActivity.
                setResult(Activity.RESULT_OK)
                finish()

            } else {
                // Status 0, negative values and values above 3 all end here; successCodeLiveData
                // then reports the outcome.
                viewModel.changePhone(phoneText, this)
            }
        } else {
            toast("Неправильный код подтверждения ")
        }
    }


    private fun startActivityLogin() {
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to verification
        // after login opens.
        startActivity(Intent(this, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
