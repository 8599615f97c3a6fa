/*
 * Helpers shared by the screen tests. They start an activity with username and rights extras, type
 * into its fields, tap its buttons and read its status line. Work triggered by a tap finishes
 * later, so waitFor keeps running the main looper until a view signals that the answer has
 * arrived. The server and stockIn functions call the same HTTP endpoints over OkHttp directly, to
 * set up or inspect state that the screens then see.
 */
package com.elvevik.stockscan

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu

/** Starts a screen as Home does, with the user's name and rights as extras. */
fun <T : Activity> open(screen: Class<T>, rights: String = "E+P+R+O", username: String = "admin"): T =
    Robolectric.buildActivity(screen, Intent(RuntimeEnvironment.getApplication(), screen)
        .putExtra("username", username).putExtra("rights", rights)).setup().get()

/** Runs the main looper until the server's answer has reached the screen. */
fun waitFor(what: () -> Boolean) {
    // Gives up after 15 s, when check throws IllegalStateException with "timed out", so a screen
    // that never answers fails the test instead of hanging it.
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        // Runs the tasks queued on the main looper, where screen updates land, and then tests the
        // condition. The 20 ms sleep between passes lets other threads deliver meanwhile.
        shadowOf(Looper.getMainLooper()).idle()
        if (what()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** The options menu as the action bar would build it. */
fun Activity.menu(): RoboMenu = RoboMenu(this).also { onCreateOptionsMenu(it) }

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.field(id: Int): EditText = findViewById(id)

/** Types a pallet and leaves the field for [next], as the user does, and waits for the lookup. */
fun Activity.leavePallet(pallet: String, next: Int) {
    // The field takes focus before the text is set, so that moving focus to next counts as leaving
    // the field and starts the lookup.
    field(R.id.etPalletNo).apply { requestFocus(); setText(pallet) }
    findViewById<View>(next).requestFocus()
    waitFor { findViewById<View>(R.id.skuLoadingOverlay).visibility == View.GONE }
}

/** Taps Submit and waits for the server's answer; returns the status line. */
fun Activity.submit(): String {
    findViewById<View>(R.id.btnSubmit).performClick()
    // The progress bar going back to GONE marks that the answer has been shown.
    waitFor { findViewById<View>(R.id.progressBar).visibility == View.GONE }
    return text(R.id.tvStatus)
}

/** Counts from now on how often the status line is set to [status]. */
fun Activity.countStatus(status: String): () -> Int {
    // The returned lambda reads this captured counter, so calling it later gives the count up to
    // that moment.
    var times = 0
    findViewById<TextView>(R.id.tvStatus).addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { if (s.toString() == status) times++ }
        override fun afterTextChanged(s: Editable?) {}
    })
    return { times }
}

/** Calls the server stand-in directly, to set up stock the way another screen would. */
fun server(page: String): String = OkHttpClient().newCall(
    Request.Builder().url("https://dashboard.company.example/scan/$page").build()
).execute().use { it.body!!.string() }

/**
 * Fails the test at setup, with IllegalStateException, when the reply does not start with "Pallet
 * <no> loaded". The pallet is loaded with 48 of MILK-1L in batch B2412A and an empty location.
 */
fun stockIn(pallet: String) = check(
    server("stock_in.php?pallet_no=$pallet&sku_code=MILK-1L&quantity=48&location=&batch_no=B2412A&remark=cold&username=admin")
        .startsWith("Pallet $pallet loaded")
)
