/*
 * Shows the user's first, last and middle names for editing and saves them through
 * ProfileViewModel.postProfile. getProfile runs on every onResume, and its result reaches setData
 * through successProfileLiveData, which refills the fields and caches the phone number. That
 * cached phone is the only extra the change-phone screen receives, while the change-password
 * screen gets none.
 */
package com.app.client996.ui.auth.register.profile

import android.content.Intent
import android.os.Bundle
import com.app.client996.R
import com.app.client996.data.model.Profile
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.auth.change_password.ChangePasswordActivity
import com.app.client996.ui.auth.change_phone.ChangePhoneActivity
import kotlinx.android.synthetic.main.activity_edit_profile.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class EditProfileActivity : BaseActivity() {
    private val viewModel: ProfileViewModel by viewModel()
    /**
     * Stays empty until the first profile arrives, so tapping change phone before then passes an
     * empty string.
     */
    private var phone = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        initViewModels()
        setOnClickListeners()

    }

    private fun setOnClickListeners() {
        btn_save.setOnClickListener {
            if (isValidate()) {
                viewModel.postProfile(
                    name.text.toString(),
                    surname.text.toString(),
                    mid_name.text.toString(),
                    this@EditProfileActivity
                )
            }
        }

        change_password.setOnClickListener {
            startActivity(Intent(this,ChangePasswordActivity::class.java))
        }
        change_phone.setOnClickListener {
            startActivity(Intent(this,ChangePhoneActivity::class.java).putExtra("phone",phone))
        }
        img_back.setOnClickListener {
            finish()
        }
    }

    private fun initViewModels() {
        viewModel.loadingVisibility.observe(this) {
            if (it) showDialog() else hideDialog()
        }
        viewModel.successProfileLiveData.observe(this) {
            setData(it)
        }
    }

    private fun setData(profile: Profile) {
        name.setText(profile.first_name)
        surname.setText(profile.last_name)
        mid_name.setText(profile.middle_name)
        phone = profile.phone
    }

    /**
     * Middle name is optional. Only emptiness is checked, so a name made only of spaces passes.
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
        // Because this reloads on every resume, returning from the change-password or change-phone
        // screen refills the fields and replaces any unsaved edits.
        viewModel.getProfile()
    }
}
