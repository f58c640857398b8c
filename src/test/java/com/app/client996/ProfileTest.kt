/*
 * Tests cover editing profile names, changing the password and changing the phone number, each
 * checked against the stored server user with id 1 after the screens act. editProfile signs in,
 * launches the edit screen and waits until the loaded first name appears. A phone change goes
 * through two verification screens: status 3 for the current number, then status 4 for the new
 * one.
 */
package com.app.client996

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.app.client996.ui.auth.change_password.ChangePasswordActivity
import com.app.client996.ui.auth.change_phone.ChangePhoneActivity
import com.app.client996.ui.auth.change_phone.NewPhoneActivity
import com.app.client996.ui.auth.register.profile.EditProfileActivity
import com.app.client996.ui.auth.register.verification_phone.VerificationPhoneActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProfileTest : AppTest() {

    /**
     * A getter rather than a stored value, so each read sees the server's latest copy of the user.
     */
    private val buyer get() = server.users.single { it.id == 1 }

    private fun editProfile(): EditProfileActivity {
        signIn()
        val screen = launch(EditProfileActivity::class.java)
        // Waiting for the loaded name means later edits are made after the load has filled the
        // fields.
        waitFor("profile") { screen.findViewById<EditText>(R.id.name).text.toString() == "Айбек" }
        return screen
    }

    @Test
    fun editProfileLoadsAndSavesNames() {
        val screen = editProfile()
        assertEquals("Садыков", screen.findViewById<EditText>(R.id.surname).text.toString())
        assertEquals("Маратович", screen.findViewById<EditText>(R.id.mid_name).text.toString())
        screen.findViewById<EditText>(R.id.name).setText("Бекжан")
        // With the middle name cleared, full_name becomes surname then first name, "Садыков
        // Бекжан", with nothing after it.
        screen.findViewById<EditText>(R.id.mid_name).setText("")
        click(screen.findViewById<Button>(R.id.btn_save))
        waitFor("names saved") { buyer.first_name == "Бекжан" }
        assertEquals("Садыков Бекжан", buyer.full_name)
    }

    @Test
    fun changePasswordRefusesWrongCurrentOne() {
        signIn()
        val screen = launch(ChangePasswordActivity::class.java)
        screen.findViewById<EditText>(R.id.old_password).setText("wrongpass1")
        screen.findViewById<EditText>(R.id.password).setText("newpass123")
        screen.findViewById<EditText>(R.id.password_repeat).setText("newpass123")
        click(screen.findViewById<Button>(R.id.btn_next))
        waitFor("refusal") { lastToast() == "Неверный текущий пароль" }
        // A refused attempt leaves the stored password as it was.
        assertEquals("buyer1pass", buyer.password)
        // Only the current-password field is corrected; the new password and its repeat keep their
        // typed values.
        screen.findViewById<EditText>(R.id.old_password).setText("buyer1pass")
        click(screen.findViewById<Button>(R.id.btn_next))
        // On success the screen finishes, and the toast is checked after that.
        waitFor("screen closed") { screen.isFinishing }
        assertEquals("Пароль сменен", lastToast())
        assertEquals("newpass123", buyer.password)
    }

    @Test
    fun changePhoneVerifiesBothNumbers() {
        click(editProfile().findViewById<TextView>(R.id.change_phone))
        val change = launch(ChangePhoneActivity::class.java, waitForScreen(ChangePhoneActivity::class.java))
        assertEquals("+996700100001", change.findViewById<TextView>(R.id.phone).text.toString())
        click(change.findViewById<Button>(R.id.btn_next))
        val current = waitForScreen(VerificationPhoneActivity::class.java)
        assertEquals(3, current.getIntExtra("status", 0))
        val first = passVerification(current)
        val newPhone = launch(NewPhoneActivity::class.java, waitForScreen(NewPhoneActivity::class.java))
        // The first verification's RESULT_OK is checked once the new-number screen has been
        // started.
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)
        typePhone996(newPhone, "700100077")
        click(newPhone.findViewById<Button>(R.id.btn_next))
        val next = waitForScreen(VerificationPhoneActivity::class.java)
        assertEquals(4, next.getIntExtra("status", 0))
        val second = passVerification(next)
        // The new number is stored with the +996 prefix in front of the typed digits.
        waitFor("number changed") { buyer.phone == "+996700100077" }
        waitFor("verification closed") { second.isFinishing }
        assertEquals("Номер сменен", lastToast())
        assertEquals(Activity.RESULT_OK, shadowOf(second).resultCode)
    }
}
