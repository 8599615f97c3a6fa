/*
 * Authenticates the user against a login endpoint and opens the home screen with the username and
 * the rights the server returns. onCreate first checks the saved login; if a username is stored,
 * it forwards it without ever showing the form. Otherwise the login button runs local validation,
 * then login sends an asynchronous GET. Its callback, back on the UI thread, either shows an error
 * or saves the username and rights and calls openHome. The button stays disabled while a request
 * is in flight.
 */
package com.elvevik.stockscan

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * Login screen, the launcher.
 * Checks the user via login.php?username=XXX&password=YYY
 * Response: the user's rights, e.g. "E+P+R+O", or "Error-<reason>"
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var prefs: SharedPreferences
    private lateinit var etUsername: EditText
    private lateinit var etPassword: EditText
    private lateinit var ibTogglePassword: ImageButton
    private lateinit var btnLogin: Button
    private lateinit var tvError: TextView
    /**
     * Tracks whether the password is currently shown in plain text; the eye button flips it.
     */
    private var passwordShown = false

    companion object {
        /**
         * One client, built on first use and shared by every instance, fails a request when
         * connecting or reading takes over 8 seconds, and that failure reaches onFailure.
         */
        private val httpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .build()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = getSharedPreferences("amul_auth", MODE_PRIVATE)
        val savedUser = prefs.getString("username", "") ?: ""
        if (savedUser.isNotEmpty()) {
            // Returns before setContentView, so the view fields stay uninitialised; no method that
            // touches them is reached on this path.
            openHome(savedUser, prefs.getString("rights", "") ?: "")
            return
        }

        setContentView(R.layout.activity_login)
        etUsername       = findViewById(R.id.etUsername)
        etPassword       = findViewById(R.id.etPassword)
        ibTogglePassword = findViewById(R.id.ibTogglePassword)
        btnLogin         = findViewById(R.id.btnLogin)
        tvError          = findViewById(R.id.tvError)

        ibTogglePassword.setOnClickListener {
            passwordShown = !passwordShown
            etPassword.transformationMethod = if (passwordShown)
                HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            ibTogglePassword.setImageResource(if (passwordShown) R.drawable.ic_eye_on else R.drawable.ic_eye_off)
            // Moves the cursor to the end of the text after the display switch.
            etPassword.setSelection(etPassword.text.length)
        }
        btnLogin.setOnClickListener { validateAndLogin() }
    }

    private fun validateAndLogin() {
        val username = etUsername.text.toString().trim()
        // Only the username is trimmed; spaces in the password are sent as typed.
        val password = etPassword.text.toString()
        when {
            // The checks run in order, so with both fields empty only the username message shows.
            username.isEmpty() -> showError("Username is required")
            password.isEmpty() -> showError("Password is required")
            else -> login(username, password)
        }
    }

    private fun login(username: String, password: String) {
        tvError.visibility = View.GONE
        // The button stays disabled until a callback re-enables it, so repeated taps cannot send a
        // second request.
        btnLogin.isEnabled = false
        val url = "https://dashboard.company.example/scan/login.php" +
                "?username=${enc(username)}&password=${enc(password)}"

        // The callbacks run on an OkHttp thread, so every view change is posted with
        // runOnUiThread.
        httpClient.newCall(Request.Builder().url(url).get().build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    btnLogin.isEnabled = true
                    showError("Network Error: Internet is not available.")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read here, off the UI thread, because string() blocks on the network
                // and can be read only once; a missing body counts as empty.
                val body = response.body?.string()?.trim() ?: ""
                runOnUiThread {
                    btnLogin.isEnabled = true
                    when {
                        // A body starting with Error is shown verbatim, even with a non-2xx
                        // status. Any other body from a successful response is taken as the
                        // rights, e.g. "E+P+R+O", including an empty body, which leaves every home
                        // card hidden.
                        body.startsWith("Error", ignoreCase = true) -> showError(body)
                        !response.isSuccessful -> showError("Server error: ${response.code}")
                        else -> {
                            prefs.edit().putString("username", username).putString("rights", body).apply()
                            openHome(username, body)
                        }
                    }
                }
            }
        })
    }

    private fun openHome(username: String, rights: String) {
        startActivity(Intent(this, HomeActivity::class.java)
            .putExtra("username", username)
            .putExtra("rights", rights))
        // Finishing here keeps the login screen out of the back stack.
        finish()
    }

    private fun showError(msg: String) { tvError.text = msg; tvError.visibility = View.VISIBLE }
    /**
     * Form encoding turns "a b&c" into "a+b%26c", so spaces and separators in credentials cannot
     * break the query.
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")
}
