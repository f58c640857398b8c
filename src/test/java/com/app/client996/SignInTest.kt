/*
 * Tests cover where the splash screen leads for each stored token, login and registration checks,
 * the terms and privacy links, a refused password, an invalid token and sign-out. login selects
 * phone code 996, types the local digits and password, sets the consent checkbox, taps sign in and
 * returns without waiting, so callers wait for what follows. Stored tokens are read through
 * TokenModule, where DEF_VALUE means no token, and pushToken reads the push token saved in
 * preferences so it can be matched against the server's device list.
 */
package com.app.client996

import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.app.client996.ui.SplashActivity
import com.app.client996.ui.auth.login.LoginActivity
import com.app.client996.ui.auth.login.TermActivity
import com.app.client996.ui.auth.register.RegisterActivity
import com.app.client996.ui.pay.PayActivity
import com.app.client996.utils.DEF_VALUE
import com.app.client996.utils.TokenModule
import com.google.android.material.navigation.NavigationView
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SignInTest : AppTest() {

    private fun login(digits: String, password: String, tick: Boolean = true): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.findViewById<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(996)
        login.findViewById<EditText>(R.id.phone).setText(digits)
        login.findViewById<EditText>(R.id.password).setText(password)
        // tick defaults to true; false exercises the consent refusal.
        login.findViewById<CheckBox>(R.id.check).isChecked = tick
        click(login.findViewById<Button>(R.id.btn_sign_in))
        return login
    }

    private fun pushToken() = kg.docplus.fcm.FCMTokenUtils.getTokenFromPrefs(app)

    @Test
    fun openAppLeadsByTokenAndSubscription() {
        // With no token the splash screen leads to login, BUYER_TOKEN leads to main and
        // UNSUBSCRIBED_TOKEN leads to payment, each checked on a fresh splash launch after signIn.
        launch(SplashActivity::class.java)
        waitForScreen(LoginActivity::class.java)
        signIn(BUYER_TOKEN)
        launch(SplashActivity::class.java)
        waitForScreen(MainActivity::class.java)
        signIn(UNSUBSCRIBED_TOKEN)
        launch(SplashActivity::class.java)
        waitForScreen(PayActivity::class.java)
    }

    @Test
    fun buyerSignsInAndIsRegistered() {
        login("700100001", "buyer1pass")
        // A successful login returns to the splash screen instead of opening main directly.
        waitForScreen(SplashActivity::class.java)
        assertEquals(BUYER_TOKEN, TokenModule(app).getToken())
        // Sign-in registers the device push token for user 1 on the server.
        assertTrue(server.devices.any { it.user == 1 && it.registration_id == pushToken() })
    }

    @Test
    fun termsAndPrivacyLinksShowServerText() {
        val terms = launch(LoginActivity::class.java).findViewById<TextView>(R.id.terms)
        val text = terms.text as Spanned
        for ((phrase, expected) in listOf("правила использования" to server.terms, "Политика конфиденциальности" to server.privacy)) {
            val start = text.indexOf(phrase)
            // The span that covers the phrase's first character is the link; single() requires
            // exactly one clickable span there.
            text.getSpans(start, start + 1, ClickableSpan::class.java).single().onClick(terms)
            val web = launch(TermActivity::class.java, waitForScreen(TermActivity::class.java)).findViewById<WebView>(R.id.web)
            waitFor("$phrase loaded") { shadowOf(web).lastLoadDataWithBaseURL != null }
            // The web view receives the server's text wrapped in html tags.
            assertEquals("<html>$expected</html>", shadowOf(web).lastLoadDataWithBaseURL.data)
        }
    }

    @Test
    fun loginAndRegisterCheckConsentAndFields() {
        var screen = login("700100001", "buyer1pass", tick = false)
        assertEquals("Прочитайте политику конфиденциальности и поставьте галочку", lastToast())
        click(screen.findViewById<TextView>(R.id.register))
        // Without consent, tapping register opens no screen either.
        assertNull(nextScreen())
        // Five digits is too short a number and "short" has fewer than 8 characters, so both
        // fields get errors.
        screen = login("70010", "short")
        assertEquals("Пароль должен быть не менее 8 символов", screen.findViewById<EditText>(R.id.password).error)
        assertEquals("Введите правильный номер", screen.findViewById<EditText>(R.id.phone).error)
        click(screen.findViewById<TextView>(R.id.register))
        val register = launch(RegisterActivity::class.java, waitForScreen(RegisterActivity::class.java))
        register.findViewById<EditText>(R.id.phone).setText("70010")
        register.findViewById<EditText>(R.id.password).setText("newpass12")
        register.findViewById<EditText>(R.id.password_repeat).setText("newpass13")
        click(register.findViewById<Button>(R.id.btn_next))
        // "newpass12" has 9 characters, so the password error reports the mismatch, not the
        // length.
        assertEquals("Пароли не совпадают", register.findViewById<EditText>(R.id.password).error)
        assertEquals("Введите правильный номер", register.findViewById<EditText>(R.id.phone).error)
        // Idling the looper runs any posted navigation before the assertion that no screen
        // started.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(nextScreen())
        assertEquals(DEF_VALUE, TokenModule(app).getToken())
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        login("700100001", "wrongpass1")
        waitFor("server message") { lastToast() == "Не верно введен телефон или пароль" }
        assertEquals(DEF_VALUE, TokenModule(app).getToken())
    }

    @Test
    fun invalidTokenSendsBackToLogin() {
        // A token the test server does not accept.
        signIn("0000000000000000000000000000000000000bad")
        launch(SplashActivity::class.java)
        waitForScreen(LoginActivity::class.java)
        assertEquals(app.getString(R.string.error_token), lastToast())
        assertEquals(DEF_VALUE, TokenModule(app).getToken())
    }

    @Test
    fun signOutDeletesDeviceAndToken() {
        login("700100001", "buyer1pass")
        waitForScreen(SplashActivity::class.java)
        val device = pushToken()
        // not made visible: the home carousel's endless smooth scroll never settles on the paused clock
        val main = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_exit, 0)
        // The exit item asks for confirmation in an AlertDialog; its positive button confirms.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        waitForScreen(LoginActivity::class.java)
        assertEquals(DEF_VALUE, TokenModule(app).getToken())
        // Signing out removes the device holding this push token from the server.
        assertTrue(server.devices.none { it.registration_id == device })
    }
}
