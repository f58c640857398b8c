package com.app.client996

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.app.client996.ui.SplashActivity
import com.app.client996.ui.auth.login.LoginActivity
import com.app.client996.utils.TokenModule
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {

    @Test
    fun buyerSignsInAndIsRegistered() {
        val login = launch(LoginActivity::class.java)
        login.findViewById<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(996)
        login.findViewById<EditText>(R.id.phone).setText("700100001")
        login.findViewById<EditText>(R.id.password).setText("buyer1pass")
        login.findViewById<CheckBox>(R.id.check).isChecked = true
        click(login.findViewById<Button>(R.id.btn_sign_in))
        waitForScreen(SplashActivity::class.java)
        assertEquals(BUYER_TOKEN, TokenModule(app).getToken())
        val pushToken = kg.docplus.fcm.FCMTokenUtils.getTokenFromPrefs(app)
        assertTrue(server.devices.any { it.user == 1 && it.registration_id == pushToken })
    }
}
