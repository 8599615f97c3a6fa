/*
 * Runs a stock-entry form where the user types or scans a pallet number, SKU code, quantity, batch
 * and remark, then sends them to a server as a GET request. The username and rights come from the
 * launching intent, or from stored preferences if the intent lacks them, and the rights decide
 * which menu entries appear. Leaving the pallet field or confirming the SKU field starts an
 * asynchronous lookup whose reply refills or flags the form. Every network callback switches back
 * to the UI thread before touching views.
 */
package com.elvevik.stockscan

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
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
import java.util.Locale
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {

    private lateinit var tvStatus: TextView
    private lateinit var etPalletNo: EditText
    private lateinit var etSkuCode: EditText
    private lateinit var etQuantity: EditText
    private lateinit var etBatchNo: EditText
    private lateinit var etRemark: EditText
    private lateinit var btnSubmit: Button
    private lateinit var btnScanPallet: ImageButton
    private lateinit var btnScanSku: ImageButton
    private lateinit var progressBar: ProgressBar
    private lateinit var skuLoadingOverlay: FrameLayout

    /**
     * Sent with every request and shown as the action bar subtitle. It stays empty when neither
     * the intent nor the preferences supply a name.
     */
    private var loggedInUsername = ""
    /**
     * Raw rights text, split on "+" in onCreate. It is also forwarded unchanged to the other
     * screens.
     */
    private var rightsString = ""
    /**
     * Set once in onCreate. The menu uses it to hide items, and onOptionsItemSelected checks it
     * again before starting the matching screen.
     */
    private var canReport = false
    private var canStockOut = false

    /**
     * Holds 0 until a scan button is pressed. Each button sets it before startScan so that
     * onActivityResult knows which field gets the scanned text. With 0, a result only updates the
     * status line.
     */
    private var currentScanTarget = 0
    /**
     * Uppercase SKU name written back by the last successful lookup. The TextWatcher clears it on
     * any edit, and the SKU focus listener uses it to skip a repeat lookup.
     */
    private var loadedSku = ""
    private lateinit var prefs: SharedPreferences

    companion object {
        private const val SCAN_PALLET = 1
        private const val SCAN_SKU = 2
        private const val CAMERA_PERMISSION_CODE = 100
        private const val SCAN_REQUEST_CODE = 200

        /**
         * Created lazily in the companion, so all instances share one client. Connect, read and
         * write each time out after 8 seconds, and a timeout reaches the callbacks' onFailure.
         */
        private val httpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .writeTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = getSharedPreferences("amul_auth", MODE_PRIVATE)

        // An intent extra that is missing or empty falls back to the value stored under the same
        // key.
        loggedInUsername = intent.getStringExtra("username").orEmpty().ifEmpty {
            prefs.getString("username", "") ?: ""
        }
        rightsString = intent.getStringExtra("rights").orEmpty().ifEmpty {
            prefs.getString("rights", "") ?: ""
        }

        // Example: "r + o" becomes "R + O", then ["R", "O"], so both flags are true. "RO" stays
        // ["RO"], so neither flag is set. An empty string gives [""], which grants nothing.
        val permissions = rightsString.uppercase(Locale.ROOT).split("+").map { it.trim() }
        canReport = permissions.contains("R")
        canStockOut = permissions.contains("O")

        // Must run before initViews, because findViewById only resolves views after the layout is
        // set.
        setContentView(R.layout.activity_main)
        supportActionBar?.apply {
            title = "Stock Entry"
            // takeIf yields null for an empty name, so no subtitle line is shown.
            subtitle = loggedInUsername.takeIf { it.isNotEmpty() }
        }

        initViews()
        setupClickListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        menu.findItem(R.id.menu_report)?.isVisible = canReport
        menu.findItem(R.id.menu_stock_out)?.isVisible = canStockOut
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_home -> {
                // CLEAR_TOP with SINGLE_TOP finishes the activities stacked above an existing
                // HomeActivity. That instance then receives the intent instead of a new copy being
                // created.
                val i = Intent(this, HomeActivity::class.java).apply {
                    putExtra("username", loggedInUsername)
                    putExtra("rights", rightsString)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
                startActivity(i)
            }
            R.id.menu_report -> if (canReport) startActivity(Intent(this, ReportActivity::class.java).apply {
                putExtra("username", loggedInUsername); putExtra("rights", rightsString)
            })
            R.id.menu_stock_out -> if (canStockOut) startActivity(Intent(this, StockOutActivity::class.java).apply {
                putExtra("username", loggedInUsername); putExtra("rights", rightsString)
            })
            // Also hides the status banner so no message from the last action remains.
            R.id.menu_clear -> { clearForm(); tvStatus.visibility = View.GONE }
            R.id.menu_logout -> AlertDialog.Builder(this)
                .setTitle("Logout").setMessage("Are you sure you want to logout?")
                .setPositiveButton("Logout") { _, _ -> logout() }
                .setNegativeButton("Cancel", null).show()
            else -> return super.onOptionsItemSelected(item)
        }
        // Every branch that reaches here has handled the item. Unknown ids returned earlier
        // through super.
        return true
    }

    private fun logout() {
        // Clears every stored key, including the username and rights that onCreate falls back to.
        // finishAffinity then closes this task's activities, so Back cannot return to the form.
        prefs.edit().clear().apply()
        startActivity(Intent(this, LoginActivity::class.java))
        finishAffinity()
    }

    private fun initViews() {
        tvStatus = findViewById(R.id.tvStatus)
        etPalletNo = findViewById(R.id.etPalletNo)
        etSkuCode = findViewById(R.id.etSkuCode)
        etQuantity = findViewById(R.id.etQuantity)
        etBatchNo = findViewById(R.id.etBatchNo)
        etRemark = findViewById(R.id.etRemark)

        // The filter returns the inserted span in uppercase. It applies to typing, pasting and
        // setText alike. Assigning the filters array replaces any filters set in the layout for
        // these three fields.
        val caps = InputFilter { src, s, e, _, _, _ -> src?.subSequence(s, e)?.toString()?.uppercase() }
        listOf(etPalletNo, etSkuCode, etBatchNo).forEach { it.filters = arrayOf(caps) }

        btnScanPallet = findViewById(R.id.btnScanPallet)
        btnScanSku = findViewById(R.id.btnScanSku)
        btnSubmit = findViewById(R.id.btnSubmit)
        progressBar = findViewById(R.id.progressBar)
        skuLoadingOverlay = findViewById(R.id.skuLoadingOverlay)
    }

    private fun setupClickListeners() {
        btnScanPallet.setOnClickListener {
            currentScanTarget = SCAN_PALLET
            startScan()
        }

        btnScanSku.setOnClickListener {
            currentScanTarget = SCAN_SKU
            startScan()
        }

        btnSubmit.setOnClickListener { validateAndSubmit() }

        // Returning true consumes every editor action, whatever its id, so the keyboard's default
        // next or done handling never runs.
        etQuantity.setOnEditorActionListener { _, _, _ ->
            focusBatchSelectAll()
            true
        }

        etBatchNo.setOnEditorActionListener { _, _, _ ->
            etRemark.requestFocus()
            true
        }

        // A non-empty SKU starts a lookup, and a successful lookup moves focus to quantity. An
        // empty SKU jumps straight to quantity.
        etSkuCode.setOnEditorActionListener { _, _, _ ->
            val skuVal = etSkuCode.text.toString().trim()
            if (skuVal.isNotEmpty()) {
                fetchSkuData(skuVal)
            } else {
                focusQuantitySelectAll()
            }
            true
        }

        // Each time focus leaves a non-empty pallet field, a lookup runs, even if the text is
        // unchanged. An empty field takes focus back.
        etPalletNo.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val palletVal = etPalletNo.text.toString().trim()
                if (palletVal.isNotEmpty()) fetchPalletData(palletVal) else etPalletNo.requestFocus()
            }
        }

        // Fires for programmatic setText too, such as scan results and lookup replies. Any change
        // therefore resets the error styling and forgets loadedSku.
        etSkuCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                etSkuCode.setBackgroundResource(R.drawable.bg_input_field)
                etSkuCode.setTextColor(getColor(R.color.text_primary))
                etSkuCode.setTypeface(null, Typeface.NORMAL)
                loadedSku = ""
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        etSkuCode.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val skuVal = etSkuCode.text.toString().trim()
                // Skips the lookup when the text equals loadedSku. Example: a lookup wrote
                // "WIDGET" and set loadedSku to "WIDGET", so moving on to quantity does not fetch
                // again.
                if (skuVal.isNotEmpty() && skuVal != loadedSku) fetchSkuData(skuVal)
            }
        }
    }

    private fun startScan() {
        // Without the camera permission, the scanner is launched later from
        // onRequestPermissionsResult, and only if the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_CODE)
        } else {
            launchScanner()
        }
    }

    private fun launchScanner() {
        val title = when (currentScanTarget) {
            SCAN_PALLET -> "Scan Pallet No"
            SCAN_SKU -> "Scan SKU Code"
            else -> "Scan"
        }
        val intent = Intent(this, ScanActivity::class.java).apply { putExtra("scan_label", title) }
        // The result comes back in onActivityResult under SCAN_REQUEST_CODE.
        startActivityForResult(intent, SCAN_REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SCAN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A missing or empty result is ignored, with no status change.
                val scanned = data?.getStringExtra("scan_result") ?: ""
                if (scanned.isNotEmpty()) {
                    when (currentScanTarget) {
                        SCAN_PALLET -> {
                            etPalletNo.setText(scanned.uppercase())
                            // The pallet lookup is not called here. It runs when focus later
                            // leaves the pallet field.
                            etPalletNo.requestFocus()
                        }
                        SCAN_SKU -> {
                            etSkuCode.setText(scanned.uppercase())
                            // setText fires the TextWatcher, which clears loadedSku, so the lookup
                            // below always runs.
                            fetchSkuData(scanned.uppercase())
                        }
                    }
                    showStatus("Scanned: $scanned", false)
                }
            } else {
                // Any result other than RESULT_OK is reported as a cancelled scan.
                showStatus("Scan cancelled", false)
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // An empty grant array is treated the same as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchScanner()
            } else {
                Toast.makeText(this, "Camera permission is required for scanning", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun validateAndSubmit() {
        val palletNo = etPalletNo.text.toString().trim()
        val skuCode = etSkuCode.text.toString().trim()
        val quantity = etQuantity.text.toString().trim()
        val batchNo = etBatchNo.text.toString().trim()
        val remark = etRemark.text.toString().trim()

        // The first empty field, in the order pallet, SKU, quantity, batch, gets the error and
        // focus. Remark is optional. Only emptiness is checked here.
        when {
            palletNo.isEmpty() -> { etPalletNo.error = "Pallet No is required"; etPalletNo.requestFocus() }
            skuCode.isEmpty() -> { etSkuCode.error = "SKU Code is required"; etSkuCode.requestFocus() }
            quantity.isEmpty() -> { etQuantity.error = "Quantity is required"; etQuantity.requestFocus() }
            batchNo.isEmpty() -> { etBatchNo.error = "Batch No is required"; etBatchNo.requestFocus() }
            else -> submitData(palletNo, skuCode, quantity, batchNo, remark)
        }
    }

    private fun submitData(palletNo: String, skuCode: String, quantity: String, batchNo: String, remark: String) {
        // Disabling the submit button while the request is pending blocks a second submission from
        // a repeated tap.
        setLoading(true)
        showStatus("Submitting…", false)
        val deviceId = fetchDeviceId()
        // A missing package name yields null, and the string template below then appends the text
        // "null".
        val versionCode = try { packageManager.getPackageInfo(packageName, 0).versionName } catch (e: PackageManager.NameNotFoundException) { null }

        // Each value passes through enc, so spaces become "+" and reserved characters are
        // percent-encoded.
        val url = buildString {
            append("https://dashboard.company.example/scan/stock_in.php?")
            append("pallet_no=" + enc(palletNo))
            append("&sku_code=" + enc(skuCode))
            append("&quantity=" + enc(quantity))
            append("&location=")
            append("&batch_no=" + enc(batchNo))
            append("&remark=" + enc(remark))
            append("&username=" + enc(loggedInUsername))
            append("&deviceid=" + enc(deviceId))
            append("&versionCode=" + versionCode)
        }

        val request = Request.Builder().url(url).get().build()
        // enqueue runs the call on OkHttp's threads, so both callbacks use runOnUiThread before
        // touching views.
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    setLoading(false)
                    showStatus("Network Error: Internet is not available.", true)
                }
            }
            override fun onResponse(call: Call, response: Response) {
                // The body is read on the background thread, because string() blocks while
                // reading. A null body becomes "".
                val body = response.body?.string()?.trim() ?: ""
                runOnUiThread {
                    setLoading(false)
                    // The "Error-" prefix is checked before the HTTP status, so the server's own
                    // message is shown even on a non-2xx reply. Example: a 200 reply with
                    // "Error-Duplicate" shows "❌ Error-Duplicate". A 2xx reply with an empty body
                    // still counts as saved.
                    when {
                        body.startsWith("Error-", ignoreCase = true) -> showStatus("❌ $body", true)
                        !response.isSuccessful -> showStatus("❌ Server error: ${response.code}", true)
                        else -> {
                            showStatus("✓ ${body.ifEmpty { "Stock entry saved!" }}", false)
                            // The form is cleared only on success. Failures keep the entries so
                            // the user can submit again.
                            clearForm()
                            Toast.makeText(this@MainActivity, "Stock entry saved!", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        })
    }

    private fun fetchSkuData(skuCode: String) {
        val url = "https://dashboard.company.example/scan/skucode.php?code=" + enc(skuCode) + "&username=" + enc(loggedInUsername)

        // Quantity and batch are cleared first so that values from the previous SKU never stay
        // beside the new code.
        etQuantity.text.clear()
        etBatchNo.text.clear()
        showStatus("Looking up SKU…", false)
        skuLoadingOverlay.visibility = View.VISIBLE

        httpClient.newCall(Request.Builder().url(url).get().build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    skuLoadingOverlay.visibility = View.GONE
                    showStatus("SKU lookup failed: Internet not available.", true)
                    etSkuCode.requestFocus()
                    etSkuCode.setBackgroundResource(R.drawable.bg_input_error)
                    etSkuCode.setTextColor(getColor(R.color.white))
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()?.trim() ?: ""
                runOnUiThread {
                    skuLoadingOverlay.visibility = View.GONE
                    // A reply with no dash at all is treated as "not found".
                    if (body.isEmpty() || !body.contains("-")) {
                        etSkuCode.setBackgroundResource(R.drawable.bg_input_error)
                        etSkuCode.setTextColor(getColor(R.color.white))
                        etSkuCode.setTypeface(null, Typeface.BOLD)
                        showStatus("SKU not found", true)
                        etSkuCode.requestFocus()
                    } else {
                        etSkuCode.setBackgroundResource(R.drawable.bg_input_field)
                        etSkuCode.setTextColor(getColor(R.color.text_primary))
                        etSkuCode.setTypeface(null, Typeface.NORMAL)
                        // At most four parts; the last one keeps any further dashes
                        val parts = body.split("-", limit = 4)
                        val quantity = parts.getOrNull(0)?.trim() ?: ""
                        val batchNo = parts.getOrNull(1)?.trim() ?: ""
                        val skuName = parts.getOrNull(3)?.trim() ?: ""
                        etQuantity.setText(quantity)
                        etBatchNo.setText(batchNo.uppercase())
                        // setText triggers the TextWatcher, which blanks loadedSku. The assignment
                        // below must therefore come after this line, or the next focus loss would
                        // fetch again.
                        etSkuCode.setText(skuName.uppercase())
                        loadedSku = skuName.uppercase()
                        showStatus("SKU data loaded", false)
                        // Moving focus fires the SKU focus listener. Because the text now equals
                        // loadedSku, no second lookup starts.
                        focusQuantitySelectAll()
                    }
                }
            }
        })
    }

    private fun fetchPalletData(palletCode: String) {
        // Unlike fetchSkuData, this lookup leaves the other fields untouched.
        val url = "https://dashboard.company.example/scan/pallet_validate.php?pallet=" + enc(palletCode) + "&username=" + enc(loggedInUsername)

        showStatus("Looking up Pallet…", false)
        skuLoadingOverlay.visibility = View.VISIBLE

        httpClient.newCall(Request.Builder().url(url).get().build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    skuLoadingOverlay.visibility = View.GONE
                    showStatus("Pallet lookup failed: Internet is not available.", true)
                    etPalletNo.requestFocus()
                    etPalletNo.setBackgroundResource(R.drawable.bg_input_error)
                    etPalletNo.setTextColor(getColor(R.color.white))
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()?.trim() ?: ""
                runOnUiThread {
                    skuLoadingOverlay.visibility = View.GONE
                    when {
                        // An empty reply means the pallet is unknown. selectAll lets the next scan
                        // or keystroke replace the bad value.
                        body.isEmpty() -> {
                            etPalletNo.setBackgroundResource(R.drawable.bg_input_error)
                            etPalletNo.setTextColor(getColor(R.color.white))
                            etPalletNo.setTypeface(null, Typeface.BOLD)
                            showStatus("Pallet not found", true)
                            etPalletNo.selectAll()
                            etPalletNo.requestFocus()
                        }
                        // Matches the phrase anywhere in the reply, not just at its start.
                        body.contains("Pallet is already Loaded.") -> {
                            etPalletNo.setBackgroundResource(R.drawable.bg_input_error)
                            etPalletNo.setTextColor(getColor(R.color.white))
                            etPalletNo.setTypeface(null, Typeface.BOLD)
                            showStatus("Pallet is already Loaded.", true)
                            etPalletNo.selectAll()
                            etPalletNo.requestFocus()
                        }
                        else -> {
                            etPalletNo.setBackgroundResource(R.drawable.bg_input_field)
                            etPalletNo.setTextColor(getColor(R.color.text_primary))
                            etPalletNo.setTypeface(null, Typeface.NORMAL)
                            // Keeps only the text before the first ":". For example, "P123: ok"
                            // becomes "P123". This setText does not start another lookup, because
                            // that only happens on focus loss.
                            etPalletNo.setText(body.split(":").getOrNull(0)?.trim() ?: "")
                            etSkuCode.requestFocus()
                            showStatus("Pallet data loaded", false)
                        }
                    }
                }
            }
        })
    }

    private fun focusQuantitySelectAll() { etQuantity.requestFocus(); etQuantity.selectAll() }
    private fun focusBatchSelectAll() { etBatchNo.requestFocus(); etBatchNo.selectAll() }
    /**
     * Uses form encoding in UTF-8, turning a space into "+" rather than "%20".
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")
    private fun clearForm() {
        etPalletNo.text.clear()
        // Clearing the SKU text also fires the TextWatcher, which blanks loadedSku.
        etSkuCode.text.clear()
        etSkuCode.setBackgroundResource(R.drawable.bg_input_field)
        etSkuCode.setTextColor(getColor(R.color.text_primary))
        etSkuCode.setTypeface(null, Typeface.NORMAL)
        etQuantity.text.clear()
        etBatchNo.text.clear()
        etRemark.text.clear()
    }
    private fun setLoading(loading: Boolean) { progressBar.visibility = if (loading) View.VISIBLE else View.GONE; btnSubmit.isEnabled = !loading }
    /**
     * Always makes the banner visible. Errors use red text on the error background, and other
     * messages use green on the normal banner.
     */
    private fun showStatus(msg: String, isError: Boolean) { tvStatus.text = msg; tvStatus.visibility = View.VISIBLE; tvStatus.setTextColor(getColor(if (isError) R.color.error_red else R.color.success_green)); tvStatus.setBackgroundResource(if (isError) R.drawable.bg_status_error else R.drawable.bg_status_banner) }
    /**
     * Falls back to "unknown" when the system returns no ANDROID_ID.
     */
    private fun fetchDeviceId(): String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
}
