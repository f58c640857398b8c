package com.app.client996

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.app.client996.ui.SplashActivity
import com.app.client996.ui.auth.forgot_password.ForgotPasswordActivity
import com.app.client996.ui.auth.forgot_password.NewPasswordActivity
import com.app.client996.ui.auth.login.LoginActivity
import com.app.client996.ui.auth.register.RegisterActivity
import com.app.client996.ui.auth.register.profile.ProfileActivity
import com.app.client996.ui.auth.register.verification_phone.VerificationPhoneActivity
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/** Phone number screens, and the verification screen with the code the sign-in stand-in logged. */
fun typePhone996(screen: Activity, digits: String) {
    screen.findViewById<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(996)
    screen.findViewById<EditText>(R.id.phone).setText(digits)
}

fun AppTest.passVerification(intent: Intent, code: String? = null): VerificationPhoneActivity {
    val screen = launch(VerificationPhoneActivity::class.java, intent)
    screen.findViewById<EditText>(R.id.code).setText(code ?: ShadowLog.getLogsForTag("PhoneAuthStub").last().msg.takeLast(6))
    click(screen.findViewById<Button>(R.id.btn_next))
    return screen
}

class AccountTest : AppTest() {

    private fun register(digits: String): Intent {
        val screen = launch(RegisterActivity::class.java)
        typePhone996(screen, digits)
        screen.findViewById<EditText>(R.id.password).setText("newpass12")
        screen.findViewById<EditText>(R.id.password_repeat).setText("newpass12")
        click(screen.findViewById<Button>(R.id.btn_next))
        return waitForScreen(VerificationPhoneActivity::class.java)
    }

    @Test
    fun registerMakesAccountWithProfileAndDevice() {
        val verification = register("700100009")
        assertEquals(1, verification.getIntExtra("status", 0))
        passVerification(verification)
        val profile = launch(ProfileActivity::class.java, waitForScreen(ProfileActivity::class.java))
        val user = server.users.single { it.phone == "+996700100009" }
        assertEquals("newpass12", user.password)
        profile.findViewById<EditText>(R.id.name).setText("Азамат")
        profile.findViewById<EditText>(R.id.surname).setText("Осмонов")
        click(profile.findViewById<Button>(R.id.btn_next))
        waitForScreen(SplashActivity::class.java)
        assertEquals("Осмонов Азамат", user.full_name)
        assertTrue(server.devices.any { it.user == user.id && it.registration_id == kg.docplus.fcm.FCMTokenUtils.getTokenFromPrefs(app) })
    }

    @Test
    fun resetPasswordThenNewOneSignsIn() {
        val forgot = launch(ForgotPasswordActivity::class.java)
        typePhone996(forgot, "700100002")
        click(forgot.findViewById<Button>(R.id.btn_next))
        val verification = waitForScreen(VerificationPhoneActivity::class.java)
        assertEquals(2, verification.getIntExtra("status", 0))
        passVerification(verification)
        val screen = launch(NewPasswordActivity::class.java, waitForScreen(NewPasswordActivity::class.java))
        screen.findViewById<EditText>(R.id.password).setText("fresh2pass")
        screen.findViewById<EditText>(R.id.password_repeat).setText("fresh2pass")
        click(screen.findViewById<Button>(R.id.btn_next))
        // the login screen starts a new task, so back does not lead into the finished reset
        val login = waitForScreen(LoginActivity::class.java)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertEquals("Пароль сменен", lastToast())
        assertEquals("fresh2pass", server.users.single { it.phone == "+996700100002" }.password)
    }

    @Test
    fun usedAndUnknownNumbersAndWrongCodeAreRefused() {
        // register: a used number is refused before verification
        val screen = launch(RegisterActivity::class.java)
        typePhone996(screen, "700100003")
        screen.findViewById<EditText>(R.id.password).setText("newpass12")
        screen.findViewById<EditText>(R.id.password_repeat).setText("newpass12")
        click(screen.findViewById<Button>(R.id.btn_next))
        waitFor("used number") { lastToast() == "Аккаунт с таким номером уже существует" }
        assertNull(nextScreen())
        // reset: an unknown number is refused
        val forgot = launch(ForgotPasswordActivity::class.java)
        typePhone996(forgot, "700100099")
        click(forgot.findViewById<Button>(R.id.btn_next))
        waitFor("unknown number") { lastToast() == "Аккаунт с таким номером не существует" }
        assertNull(nextScreen())
        // verification: a wrong code goes nowhere; a number taken meanwhile sends to login
        val verification = register("700100008")
        passVerification(verification, "000000")
        waitFor("wrong code") { lastToast() == "Неправильный код подтверждения " }
        assertNull(nextScreen())
        server.users.add(com.app.client996.stubs.server.User(99, phone = "+996700100008"))
        passVerification(verification)
        waitForScreen(LoginActivity::class.java)
        assertEquals("Этот номер уже используется", lastToast())
        assertEquals(4, server.users.count { it.type == "buyer" })
    }
}
