/*
 * Robolectric tests of login. A valid user reaches home with the rights saved and skips the form
 * next time. Refused or incomplete input stays on the screen with an error, and the eye button
 * toggles password masking. Logins go through the real request, so results are awaited with
 * waitFor.
 */
package com.elvevik.stockscan

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * Builds a fresh screen, fills both fields and taps login, then returns the screen for
     * checking.
     */
    private fun login(username: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etUsername).setText(username)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<View>(R.id.btnLogin).performClick()
        return login
    }

    @Test
    fun seededUserLandsOnHomeAndStaysLoggedIn() {
        val login = login("admin", "admin123")
        // The request is asynchronous; the screen finishing is the sign that openHome ran.
        waitFor { login.isFinishing }

        val home = shadowOf(login).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        assertEquals("admin", home.getStringExtra("username"))
        assertEquals("E+P+R+O", home.getStringExtra("rights"))
        val prefs = login.getSharedPreferences("amul_auth", Context.MODE_PRIVATE)
        assertEquals("admin", prefs.getString("username", null))
        assertEquals("E+P+R+O", prefs.getString("rights", null))

        // A new instance finds the saved username in onCreate and opens home without the form.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
    }

    @Test
    fun wrongPasswordOrEmptyFieldShowsErrorAndStaysHere() {
        val refused = login("admin", "wrong")
        // The server's reply starting with Error is shown verbatim.
        waitFor { refused.findViewById<View>(R.id.tvError).visibility == View.VISIBLE }
        assertEquals("Error-Invalid username or password", refused.text(R.id.tvError))

        val empty = login("admin", "")
        // Validation is synchronous, so no wait is needed and no request is sent.
        assertEquals("Password is required", empty.text(R.id.tvError))
        assertNull(shadowOf(empty).nextStartedActivity)
        // Preferences are shared by every instance, so this also proves the refused login saved
        // nothing.
        assertNull(empty.getSharedPreferences("amul_auth", Context.MODE_PRIVATE).getString("username", null))
    }

    @Test
    fun toggleShowsAndHidesPassword() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val password = login.findViewById<EditText>(R.id.etPassword)
        val toggle = login.findViewById<View>(R.id.ibTogglePassword)
        toggle.performClick()
        // The first click shows the password in plain text and the second masks it again.
        assertTrue(password.transformationMethod !is PasswordTransformationMethod)
        toggle.performClick()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
    }
}
