/*
 * Lets a signed-in user mark a pallet as stocked out by typing or camera-scanning its number and
 * sending it to a server in a GET request. onCreate takes the user name and rights from the
 * launching intent, falling back to saved preferences, and the rights decide whether the report
 * menu entry appears. A scan first checks camera permission, then opens ScanActivity, whose result
 * fills the pallet field. Submitting validates the field, locks the submit button while OkHttp
 * runs the request off the UI thread, and posts the reply back to the UI thread, where the body's
 * prefix picks a green or red status banner.
 */
package com.elvevik.stockscan

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.io.IOException
import java.net.URLEncoder

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * StockOutActivity — Stock Out screen.
 * Single field: Pallet No. On submit → stockout.php.
 * Response: "Success..." (green)
 *           "Error..." (red)
 */
class StockOutActivity : AppCompatActivity() {

    /**
     * SCAN_PALLET is the only scan target; CAMERA_PERMISSION_CODE links the permission request in
     * startScan to its answer in onRequestPermissionsResult.
     */
    companion object {
        private const val SCAN_PALLET = 1
        private const val CAMERA_PERMISSION_CODE = 101
    }

    private var loggedInUsername = ""
    private var rightsString     = ""
    /**
     * Set once in onCreate from the rights string; read both when the menu is built and when a
     * menu item is chosen.
     */
    private var canReport        = false
    private var currentScanTarget = SCAN_PALLET

    private lateinit var etPalletNo : EditText
    private lateinit var btnScanPallet : ImageButton
    private lateinit var btnSubmit : Button
    private lateinit var progressBar : ProgressBar
    private lateinit var tvStatus   : TextView
    private lateinit var prefs : SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_out)

        prefs = getSharedPreferences("amul_auth", Context.MODE_PRIVATE)

        // An intent extra wins only when present and non-empty; otherwise the saved preference is
        // used, and a missing preference becomes the empty string.
        loggedInUsername = intent.getStringExtra("username")?.takeIf { it.isNotEmpty() }
            ?: prefs.getString("username", "") ?: ""
        rightsString     = intent.getStringExtra("rights")?.takeIf { it.isNotEmpty() }
            ?: prefs.getString("rights", "") ?: ""
        // Rights are a plus-separated list compared without regard to case: "w + r" gives ["W",
        // "R"], so canReport is true, while "RW" stays one token and gives false.
        val parts = rightsString.uppercase().split("+").map { it.trim() }
        canReport = parts.contains("R")

        supportActionBar?.apply {
            title    = "Stock Out"
            // ifEmpty yields null, so no subtitle is shown when no user name was found.
            subtitle = loggedInUsername.ifEmpty { null }
            setDisplayHomeAsUpEnabled(true)
        }

        etPalletNo     = findViewById(R.id.etPalletNo)
        btnScanPallet  = findViewById(R.id.btnScanPallet)
        btnSubmit      = findViewById(R.id.btnSubmit)
        progressBar    = findViewById(R.id.progressBar)
        tvStatus       = findViewById(R.id.tvStatus)

        // Auto-uppercase
        etPalletNo.filters = arrayOf(InputFilter { src, s, e, _, _, _ ->
            src?.subSequence(s, e)?.toString()?.uppercase()
        })

        btnScanPallet.setOnClickListener { currentScanTarget = SCAN_PALLET; startScan() }
        btnSubmit.setOnClickListener { validateAndSubmit() }
    }

    // ══ Nav Menu ═════════════════════════════════════════════════════════════
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_stock_out, menu)
        // Hides the report entry for users without the R right.
        menu.findItem(R.id.menu_report_from_out)?.isVisible = canReport
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home  -> { finish(); return true }
            R.id.menu_home_from_out -> {
                // CLEAR_TOP with SINGLE_TOP returns to an existing HomeActivity in the task,
                // closing the screens above it, and hands it the current user name and rights.
                startActivity(Intent(this, HomeActivity::class.java)
                    .putExtra("username", loggedInUsername)
                    .putExtra("rights",   rightsString)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            }
            R.id.menu_stock_entry   -> startActivity(Intent(this, MainActivity::class.java)
                .putExtra("username", loggedInUsername).putExtra("rights", rightsString))
            // canReport is checked again, so the report screen opens only for users holding the R
            // right.
            R.id.menu_report_from_out -> if (canReport) startActivity(
                Intent(this, ReportActivity::class.java).putExtra("username", loggedInUsername))
            R.id.menu_logout_from_out -> {
                AlertDialog.Builder(this)
                    .setTitle("Logout").setMessage("Are you sure you want to logout?")
                    .setPositiveButton("Logout") { _, _ ->
                        prefs.edit().clear().apply()
                        // The preferences were just cleared, so the next screen cannot restore the
                        // old user; finishAffinity closes every activity of this task so Back
                        // cannot return to signed-in screens.
                        startActivity(Intent(this, LoginActivity::class.java))
                        finishAffinity()
                    }
                    .setNegativeButton("Cancel", null).show()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    // ══ Scanner ══════════════════════════════════════════════════════════════
    private fun startScan() {
        // The scanner opens only once camera permission is held; otherwise the system dialog is
        // shown and onRequestPermissionsResult opens the scanner on grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_CODE)
        else launchScanner()
    }
    private fun launchScanner() {
        startActivityForResult(
            Intent(this, ScanActivity::class.java).putExtra("scan_label", "Scan Pallet No"),
            200)
    }
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 200 matches launchScanner; other results go to super. A cancelled or empty
        // scan leaves the field unchanged.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            val result = data?.getStringExtra("scan_result") ?: ""
            if (result.isNotEmpty()) {
                // Uppercasing matches typed input, and hiding the status clears the outcome of the
                // previous submission.
                etPalletNo.setText(result.uppercase()); hideStatus()
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array, as when the dialog is dismissed, is treated as a denial.
        if (requestCode == CAMERA_PERMISSION_CODE && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) launchScanner()
        else Toast.makeText(this, "Camera permission required", Toast.LENGTH_LONG).show()
    }

    // ══ Submit ════════════════════════════════════════════════════════════════
    private fun validateAndSubmit() {
        // Trimming makes a field of only spaces count as empty.
        val palletNo = etPalletNo.text.toString().trim()
        if (palletNo.isEmpty()) {
            etPalletNo.error = "Pallet No is required"
            etPalletNo.requestFocus(); return
        }
        // Disabling the button until a callback runs stops a second submission while one is in
        // flight.
        setLoading(true); hideStatus()

        val deviceId = fetchDeviceId()
        // enc form-encodes the first three values, so a pallet number "P 01/A" is sent as
        // "P+01%2FA".
        val url = "https://dashboard.stockscan.example/scan/stockout.php" +
                "?palletno=${enc(palletNo)}" +
                "&username=${enc(loggedInUsername)}" +
                "&deviceid=${enc(deviceId)}" +
                "&versionCode=${try { packageManager.getPackageInfo(packageName, 0).versionName } catch (_: PackageManager.NameNotFoundException) { null }}"

        OkHttpClient().newCall(Request.Builder().url(url).get().build())
            .enqueue(object : Callback {
                // Runs when no response arrives at all, such as a connection failure or timeout.
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        setLoading(false)
                        showStatus("❌ Network error: Internet is not available.", isError = true)
                    }
                }
                override fun onResponse(call: Call, response: Response) {
                    // The body is read on OkHttp's thread before switching to the UI thread; a
                    // missing body becomes the empty string and falls through to the status-code
                    // branches.
                    val body = response.body?.string()?.trim() ?: ""
                    runOnUiThread {
                        setLoading(false)
                        // The body prefix is checked before the HTTP status, so an "Error..." body
                        // sent with a 500 still shows the server's text; matching ignores case, so
                        // "success: ok" counts as success.
                        when {
                            body.startsWith("Success", true) -> {
                                showStatus("✓ $body", isError = false)
                                // The field is cleared only on success, so a failed pallet number
                                // stays in place for another try.
                                etPalletNo.text.clear()
                                Toast.makeText(this@StockOutActivity, body, Toast.LENGTH_LONG).show()
                            }
                            body.startsWith("Error", true) ->
                                showStatus("❌ $body", isError = true)
                            !response.isSuccessful ->
                                showStatus("❌ Server error: ${response.code}", isError = true)
                            else ->
                                showStatus("❌ Unexpected response", isError = true)
                        }
                    }
                }
            })
    }

    /**
     * Form encoding turns spaces into "+" and escapes reserved characters such as "/" and "&".
     */
    private fun enc(v: String): String = URLEncoder.encode(v, "UTF-8")

    /**
     * The button is disabled exactly while the progress bar shows.
     */
    private fun setLoading(l: Boolean) { progressBar.visibility = if (l) View.VISIBLE else View.GONE; btnSubmit.isEnabled = !l }
    private fun showStatus(msg: String, isError: Boolean) {
        tvStatus.text = msg; tvStatus.visibility = View.VISIBLE
        tvStatus.setTextColor(getColor(if (isError) R.color.error_red else R.color.success_green))
        tvStatus.setBackgroundResource(if (isError) R.drawable.bg_status_error else R.drawable.bg_status_banner)
    }
    private fun hideStatus() { tvStatus.visibility = View.GONE }

    /**
     * Uses the platform ANDROID_ID and sends "unknown" when it is null.
     */
    private fun fetchDeviceId(): String =
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
}
