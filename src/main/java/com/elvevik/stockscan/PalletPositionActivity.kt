/*
 * Lets a user look up a pallet by its number and record the storage location it is placed at,
 * using two HTTP endpoints through one shared OkHttp client. A pallet number that is typed (when
 * focus leaves the field) or scanned starts an asynchronous lookup. Its pipe-delimited reply fills
 * the detail fields and sets palletLoaded, and only after that can submit send pallet, location,
 * remark and username to the save endpoint. Network callbacks run on OkHttp threads and switch
 * back with runOnUiThread before they touch any view. The login name and rights come from the
 * launching intent, fall back to stored preferences, and are passed on to the home screen.
 */
package com.elvevik.stockscan

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * Positions a pallet at a storage location.
 *
 * Fetches pallet data from — pallet_search.php?palletno=XXX&username=YYY
 * Response format: pallet_no|sku_no|batch_no|quantity|remark
 * Saves via        — save_pallet_location.php?pallet_no=XXX&location_id=YYY&remark=ZZZ&username=AAA
 */
class PalletPositionActivity : AppCompatActivity() {

    /**
     * Holds the login data; logout removes every key in this preferences file, not only the
     * username and rights.
     */
    private lateinit var prefs: SharedPreferences
    private var loggedInUsername: String = ""
    /**
     * Used here only to be passed back to HomeActivity, so the home screen keeps the same rights.
     */
    private var rightsString:     String = ""

    companion object {
        private const val CAMERA_PERMISSION_CODE = 100
        /**
         * Says which field a scan result fills; the value stays in currentScanTarget through both
         * the permission prompt and the scanner activity.
         */
        private const val SCAN_PALLET   = 1
        private const val SCAN_LOCATION = 2

        // OkHttp client with 8s timeouts
        private val httpClient by lazy {
            // Built lazily on the first lookup or save and shared by every instance of this
            // activity. Each connect, read and write phase gives up after 8 seconds, and
            // retryOnConnectionFailure lets OkHttp retry some connection failures quietly before
            // onFailure is reported.
            OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .writeTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        }
    }

    // ── Views ──────────────────────────────────────────────────────────────────
    private lateinit var etPalletNo:     EditText
    private lateinit var etSkuCode:      EditText
    private lateinit var etBatchNo:      EditText
    private lateinit var etQuantity:     EditText
    private lateinit var etLocation:     EditText
    private lateinit var etRemark:       EditText
    private lateinit var btnScanPallet:  ImageButton
    private lateinit var btnScanLocation: ImageButton
    private lateinit var btnSubmit:      Button
    private lateinit var progressBar:    ProgressBar
    private lateinit var tvStatus:       TextView
    private lateinit var loadingOverlay: FrameLayout

    // ── State: set once a pallet lookup succeeds ───────────────────────────────
    private var palletLoaded = false

    // ── Lifecycle ──────────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = getSharedPreferences("amul_auth", Context.MODE_PRIVATE)
        // An empty or missing extra falls back to the saved value, and a missing saved value falls
        // back to an empty string, so the field is never null. An empty username leaves the action
        // bar without a subtitle and is still sent as username= on each request.
        loggedInUsername = intent.getStringExtra("username")?.takeIf { it.isNotEmpty() }
            ?: prefs.getString("username", "") ?: ""
        rightsString = intent.getStringExtra("rights")?.takeIf { it.isNotEmpty() }
            ?: prefs.getString("rights", "") ?: ""

        setContentView(R.layout.activity_pallet_position)

        supportActionBar?.apply {
            title    = "Pallet Position"
            subtitle = loggedInUsername.ifEmpty { null }
        }

        // initViews must run before setupClickListeners, because the listeners are attached to the
        // lateinit views that initViews assigns.
        initViews()
        setupClickListeners()
    }

    // ── Overflow menu ──────────────────────────────────────────────────────────
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_pallet, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_home -> {
                // CLEAR_TOP with SINGLE_TOP returns to an existing HomeActivity in the back stack
                // and finishes this screen and any above it, instead of stacking a new copy.
                startActivity(
                    Intent(this, HomeActivity::class.java)
                        .putExtra("username", loggedInUsername)
                        .putExtra("rights",   rightsString)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
                true
            }
            R.id.menu_clear -> {
                // Also hides the status banner, which clearForm on its own leaves showing.
                clearForm()
                tvStatus.visibility = View.GONE
                true
            }
            R.id.menu_logout -> {
                AlertDialog.Builder(this)
                    .setTitle("Logout")
                    .setMessage("Are you sure you want to logout?")
                    .setPositiveButton("Logout") { _, _ -> logout() }
                    .setNegativeButton("Cancel", null)
                    .show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun logout() {
        prefs.edit().clear().apply()
        startActivity(Intent(this, LoginActivity::class.java))
        // finishAffinity closes every activity of this task beneath this one as well, so Back from
        // the login screen cannot return to a logged-in screen.
        finishAffinity()
    }

    // ── View init ──────────────────────────────────────────────────────────────
    private fun initViews() {
        etPalletNo      = findViewById(R.id.etPalletNo)
        etSkuCode       = findViewById(R.id.etSkuCode)
        etBatchNo       = findViewById(R.id.etBatchNo)
        etQuantity      = findViewById(R.id.etQuantity)
        etLocation      = findViewById(R.id.etLocation)
        etRemark        = findViewById(R.id.etRemark)

        // Force ALL CAPS via InputFilter
        val textAllCaps = InputFilter { source, start, end, _, _, _ ->
            source?.subSequence(start, end)?.toString()?.uppercase()
        }
        // Only the pallet number and location are forced to upper case. The filter replaces each
        // inserted piece with its uppercase form, so typing a1-b shows A1-B, and text set from
        // code passes through it too.
        listOf(etPalletNo, etLocation).forEach { et ->
            et.filters = arrayOf(textAllCaps)
        }

        btnScanPallet   = findViewById(R.id.btnScanPallet)
        btnScanLocation = findViewById(R.id.btnScanLocation)
        btnSubmit       = findViewById(R.id.btnSubmit)
        progressBar     = findViewById(R.id.progressBar)
        tvStatus        = findViewById(R.id.tvStatus)
        // This overlay is shown only during a pallet lookup; a submit uses progressBar instead.
        loadingOverlay  = findViewById(R.id.skuLoadingOverlay)
    }

    private fun setupClickListeners() {
        btnScanPallet.setOnClickListener {
            // The target is stored before startScan because a permission prompt may come in
            // between. launchScanner and onActivityResult read it later to know which field the
            // result belongs to.
            currentScanTarget = SCAN_PALLET
            startScan()
        }
        
        btnScanLocation.setOnClickListener {
            currentScanTarget = SCAN_LOCATION
            startScan()
        }

        btnSubmit.setOnClickListener { validateAndSubmit() }

        // Pallet No loses focus → auto-lookup, unless that pallet is already loaded
        etPalletNo.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val pallet = etPalletNo.text.toString().trim()
                // The palletLoaded check stops a second lookup when focus moves away after a
                // successful load, such as the jump to the location field at the end of
                // fetchPalletSearch.
                if (pallet.isNotEmpty() && !palletLoaded) fetchPalletSearch(pallet)
            }
        }

        // Reset error styling when user edits pallet no
        etPalletNo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
            override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {
                // palletLoaded is the gate for submitting. Any change to the pallet text,
                // including setText from code, clears it, so a location can only be saved against
                // the exact number the server last confirmed. This step also removes the red
                // styling that markPalletError applies.
                palletLoaded = false
                etPalletNo.setBackgroundResource(R.drawable.bg_input_field)
                etPalletNo.setTextColor(getColor(R.color.text_primary))
                etPalletNo.setTypeface(null, android.graphics.Typeface.NORMAL)
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // IME submit on location field, unless a save is still running
        etLocation.setOnEditorActionListener { _, _, _ ->
            if (btnSubmit.isEnabled) validateAndSubmit()
            // Returning true consumes every editor action, so the keyboard's action key never
            // moves focus on by itself. While a save is running btnSubmit is disabled and the key
            // does nothing, which stops a second save request.
            true
        }
    }

    /**
     * 0 means no scan has been requested yet, and launchScanner then uses the generic label.
     */
    private var currentScanTarget = 0

    // ── Scanner launcher (requests camera permission first) ───────────────────
    private fun startScan() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_CODE)
        } else {
            launchScanner()
        }
    }

    private fun launchScanner() {
        val label = when (currentScanTarget) {
            SCAN_PALLET   -> "Scan Pallet No"
            SCAN_LOCATION -> "Scan Location"
            else          -> "Scan"
        }
        // The label travels in the scan_label extra; request code 200 is matched in
        // onActivityResult, which reads the text from the scan_result extra.
        startActivityForResult(
            Intent(this, ScanActivity::class.java).putExtra("scan_label", label),
            200
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                val scanned = data?.getStringExtra("scan_result") ?: ""
                if (scanned.isNotEmpty()) {
                    when (currentScanTarget) {
                        SCAN_PALLET -> {
                            // setText fires the text watcher, which clears palletLoaded, so a
                            // scanned pallet is always looked up again, even when it matches the
                            // one already loaded.
                            etPalletNo.setText(scanned.uppercase())
                            fetchPalletSearch(scanned.uppercase())
                        }
                        SCAN_LOCATION -> {
                            // Focus moves to the location field so the keyboard action can submit
                            // at once; no lookup is made for locations.
                            etLocation.setText(scanned.uppercase())
                            etLocation.requestFocus()
                        }
                    }
                    showStatus("Scanned: $scanned", false)
                }
            } else {
                // Any result other than OK counts as cancelled. An OK result with an empty value
                // changes nothing and shows no message.
                showStatus("Scan cancelled", false)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // An empty grantResults array, which occurs when the request is interrupted, is
            // treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchScanner()
            } else {
                Toast.makeText(this, "Camera permission is required for scanning", Toast.LENGTH_LONG).show()
            }
        }
    }

    // ── Pallet lookup — pallet_search.php ─────────────────────────────────────
    // Called when Pallet No loses focus or a pallet is scanned
    // Response format: pallet_no|sku_no|batch_no|quantity|remark
    private fun fetchPalletSearch(palletNo: String) {
        // With palletNo P 01 and user U1 the query becomes palletno=P+01&username=U1, because enc
        // form-encodes a space as a plus sign.
        val url = "https://scan-portal.example/scan/pallet_search.php" +
                  "?palletno=${enc(palletNo)}&username=${enc(loggedInUsername)}"

        // Clear all fields before server responds
        palletLoaded = false
        // The old details are cleared and palletLoaded is reset before the request, so a failed or
        // slow lookup never leaves the previous pallet's SKU, batch and quantity beside a new
        // number.
        etSkuCode.text.clear()
        etBatchNo.text.clear()
        etQuantity.text.clear()
        etRemark.text.clear()

        showStatus("Looking up Pallet…", false)
        loadingOverlay.visibility = View.VISIBLE

        val request = Request.Builder().url(url).get().build()

        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    loadingOverlay.visibility = View.GONE
                    showStatus("Pallet lookup failed: Internet is not available.", true)
                    markPalletError()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read on the OkHttp thread, and only the finished string is handed to
                // runOnUiThread. The HTTP status is not checked on this path, so the body alone
                // decides the outcome.
                val body = response.body?.string()?.trim() ?: ""

                runOnUiThread {
                    loadingOverlay.visibility = View.GONE

                    // Empty body → not found or no load
                    if (body.isEmpty()) {
                        showStatus("Pallet not found or no load.", true)
                        markPalletError()
                        return@runOnUiThread
                    }

                    // Server returned an error string (any case)
                    if (body.startsWith("error", ignoreCase = true)) {
                        // For error:Pallet already placed, the text after the first colon is
                        // shown. ERROR without a colon, or error: with nothing after it, falls
                        // back to the default message.
                        val idx      = body.indexOf(':')
                        val desc     = if (idx >= 0) body.substring(idx + 1).trim() else ""
                        val errorMsg = desc.ifEmpty { "Pallet cannot be positioned." }
                        showStatus(errorMsg, true)
                        markPalletError()
                        return@runOnUiThread
                    }

                    // Parse: pallet_no|sku_no|batch_no|quantity|remark
                    val parts = parsePalletSearch(body)
                    if (parts == null) {
                        // Unrecognised response — show raw body
                        showStatus(body, true)
                        markPalletError()
                        return@runOnUiThread
                    }

                    // ── Success: populate fields and clear error state ──────────
                    // Clear red border / white text background.
                    etPalletNo.setBackgroundResource(R.drawable.bg_input_field)
                    etPalletNo.setTextColor(getColor(R.color.text_primary))
                    etPalletNo.setTypeface(null, android.graphics.Typeface.NORMAL)

                    // An empty pallet_no in the reply keeps the number the user typed instead of
                    // blanking it.
                    if (parts.palletNo.isNotEmpty()) {
                        etPalletNo.setText(parts.palletNo)
                    }
                    etSkuCode.setText(parts.skuNo)
                    etBatchNo.setText(parts.batchNo)
                    etQuantity.setText(parts.quantity)
                    etRemark.setText(parts.remark)
                    // Must come after the setText calls above, because setText runs the text
                    // watcher, which resets palletLoaded; setting it earlier would be undone. It
                    // also comes before the focus move below, so the focus-loss listener does not
                    // start another lookup.
                    palletLoaded = true

                    showStatus("Pallet loaded — enter location.", false)

                    // Move cursor to Location field
                    etLocation.requestFocus()
                }
            }
        })
    }

    /**
     * The red styling stays until the user edits the field, when the text watcher restores normal
     * styling. Selecting all lets the next keystroke replace the whole rejected number.
     */
    private fun markPalletError() {
        etPalletNo.setBackgroundResource(R.drawable.bg_input_error)
        etPalletNo.setTextColor(getColor(R.color.white))
        etPalletNo.setTypeface(null, android.graphics.Typeface.BOLD)
        etPalletNo.selectAll()
        etPalletNo.requestFocus()
    }

    /**
     * Parse the pipe-delimited response.
     * Format: pallet_no|sku_no|batch_no|quantity|remark
     * Returns null if the body does not match this format.
     */
    private fun parsePalletSearch(body: String): PalletData? {
        // A body with no pipe, such as a plain message from the server, is not treated as a
        // record; the caller shows it as raw text.
        if (!body.contains("|")) return null

        val p = body.split("|")
        // P1|S1|B1|10 gives a record with an empty remark, while P1|S1|B1 returns null. Fields
        // after the fifth are ignored.
        if (p.size < 4) return null   // record must have at minimum pallet_no, sku, batch, qty

        return PalletData(
            palletNo = p.getOrNull(0)?.trim() ?: "",
            skuNo    = p.getOrNull(1)?.trim() ?: "",
            batchNo  = p.getOrNull(2)?.trim() ?: "",
            quantity = p.getOrNull(3)?.trim() ?: "",
            remark   = p.getOrNull(4)?.trim() ?: ""
        )
    }

    // ── Submit — save_pallet_location.php ─────────────────────────────────────
    // Server returns plain "success" or "error:<description>"
    private fun validateAndSubmit() {
        val palletNo = etPalletNo.text.toString().trim()
        val location = etLocation.text.toString().trim()

        when {
            // The checks run in this order so that focus goes to the first missing item: the
            // number, then a confirmed lookup, then the location.
            palletNo.isEmpty() -> {
                etPalletNo.error = "Pallet No is required"
                etPalletNo.requestFocus()
            }
            !palletLoaded -> {
                showStatus("Please enter a valid pallet first.", true)
                etPalletNo.requestFocus()
            }
            location.isEmpty() -> {
                etLocation.error = "Location is required"
                etLocation.requestFocus()
            }
            else -> {
                val remark = etRemark.text.toString().trim()
                submitLocation(palletNo, location, remark)
            }
        }
    }

    private fun submitLocation(palletNo: String, location: String, remark: String) {
        // Only btnSubmit is disabled; the form stays editable while the save runs.
        setLoading(true)
        showStatus("Submitting…", false)

        val url = "https://scan-portal.example/scan/save_pallet_location.php" +
                  "?pallet_no=${enc(palletNo)}" +
                  "&location_id=${enc(location)}" +
                  "&remark=${enc(remark)}" +
                  "&username=${enc(loggedInUsername)}"

        val request = Request.Builder().url(url).get().build()

        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    setLoading(false)
                    showStatus("Network Error: Internet is not available.", true)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()?.trim() ?: ""
                runOnUiThread {
                    setLoading(false)
                    when {
                        // The order of these branches matters. A body starting with error is shown
                        // even with an HTTP error status, so a 500 reply of error:locked shows
                        // locked, while a 500 with any other body shows Server error: 500.
                        body.equals("success", ignoreCase = true) -> {
                            showStatus("✓ Pallet positioned!", false)
                            // clearForm resets palletLoaded and returns focus to the pallet field,
                            // ready for the next pallet.
                            clearForm()
                            Toast.makeText(this@PalletPositionActivity, "Pallet positioned!", Toast.LENGTH_LONG).show()
                        }
                        body.startsWith("error", ignoreCase = true) -> {
                            val idx      = body.indexOf(':')
                            val desc     = if (idx >= 0) body.substring(idx + 1).trim() else ""
                            val errorMsg = desc.ifEmpty { "Could not save position." }
                            showStatus("❌ $errorMsg", true)
                            // Form is kept so the entry can be corrected and retried.
                        }
                        !response.isSuccessful -> {
                            showStatus("❌ Server error: ${response.code}", true)
                        }
                        else -> {
                            // Any other body is shown as an error
                            showStatus(body.ifEmpty { "Unexpected response" }, true)
                        }
                    }
                }
            }
        })
    }

    // ── Helpers ────────────────────────────────────────────────────────────────
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    /**
     * Clearing the pallet text also triggers the text watcher, which resets palletLoaded and the
     * styling as well. The status banner is left as it is.
     */
    private fun clearForm() {
        palletLoaded = false
        etPalletNo.text.clear()
        etPalletNo.setBackgroundResource(R.drawable.bg_input_field)
        etPalletNo.setTextColor(getColor(R.color.text_primary))
        etPalletNo.setTypeface(null, android.graphics.Typeface.NORMAL)
        etSkuCode.text.clear()
        etBatchNo.text.clear()
        etQuantity.text.clear()
        etLocation.text.clear()
        etRemark.text.clear()
        etPalletNo.requestFocus()
    }

    /**
     * Both the failure path and the response path call this with false, otherwise submit would
     * stay disabled after a save.
     */
    private fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        btnSubmit.isEnabled    = !loading
    }

    /**
     * The colour and background follow isError, so each message replaces the previous style along
     * with the previous text.
     */
    private fun showStatus(msg: String, isError: Boolean) {
        tvStatus.text       = msg
        tvStatus.visibility = View.VISIBLE
        tvStatus.setTextColor(getColor(if (isError) R.color.error_red else R.color.success_green))
        tvStatus.setBackgroundResource(
            if (isError) R.drawable.bg_status_error else R.drawable.bg_status_banner
        )
    }

    // ── Data class ─────────────────────────────────────────────────────────────
    private data class PalletData(
        val palletNo: String,
        val skuNo:    String,
        val batchNo:  String,
        val quantity: String,
        val remark:   String
    )
}
