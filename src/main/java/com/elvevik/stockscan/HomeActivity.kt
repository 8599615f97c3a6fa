/*
 * Shows the logged-in user's home screen. It turns the rights string into one visible card per
 * allowed module, and each card opens its module screen with the user and rights passed along.
 * onCreate binds the views, builds the card map and wires the clicks, then showUser reads the user
 * and rights from the current intent, falling back to the saved preferences. onNewIntent replaces
 * the intent and runs showUser again, so a reused instance shows the new login. Logout clears the
 * saved login before it starts the login screen, which would otherwise send the user straight back
 * here.
 */
package com.elvevik.stockscan

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

/**
 * Home screen: one card per module the user's rights allow.
 * E → Stock Entry, P → Pallet Position, R → Stock Report, O → Stock Out
 */
class HomeActivity : AppCompatActivity() {

    private lateinit var prefs: SharedPreferences
    private var loggedInUsername = ""
    private var rightsString     = ""

    private lateinit var tvWelcome: TextView
    private lateinit var tvNoAccess: TextView
    /**
     * Maps each card view to its right letter and the screen it opens; showUser shows or hides
     * each card by that letter, and the click listeners start its screen.
     */
    private lateinit var cards: Map<View, Pair<String, Class<*>>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        prefs = getSharedPreferences("amul_auth", MODE_PRIVATE)
        tvWelcome  = findViewById(R.id.tvWelcome)
        tvNoAccess = findViewById(R.id.tvNoAccess)
        cards = mapOf(
            findViewById<View>(R.id.cardEntry)    to ("E" to MainActivity::class.java),
            findViewById<View>(R.id.cardPallet)   to ("P" to PalletPositionActivity::class.java),
            findViewById<View>(R.id.cardReport)   to ("R" to ReportActivity::class.java),
            findViewById<View>(R.id.cardStockOut) to ("O" to StockOutActivity::class.java)
        )
        cards.forEach { (card, module) ->
            card.setOnClickListener {
                // The listener reads loggedInUsername and rightsString when the card is clicked,
                // not when the listener is made, so values refreshed by onNewIntent are passed on.
                startActivity(Intent(this, module.second)
                    .putExtra("username", loggedInUsername)
                    .putExtra("rights",   rightsString))
            }
        }
        showUser()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // showUser reads the activity's intent, so without replacing it here a reused instance
        // would keep showing the first user and rights.
        setIntent(intent)
        showUser()
    }

    private fun showUser() {
        // An absent or empty extra falls back to the saved value, and a missing saved value falls
        // back to an empty string.
        loggedInUsername = intent.getStringExtra("username")?.takeIf { it.isNotEmpty() }
            ?: prefs.getString("username", "") ?: ""
        rightsString = intent.getStringExtra("rights")?.takeIf { it.isNotEmpty() }
            ?: prefs.getString("rights", "") ?: ""
        // Rights are matched as whole tokens: "e+ o" becomes ["E", "O"] and shows the Entry and
        // Stock Out cards, while an empty string gives [""] and hides every card.
        val rights = rightsString.uppercase(Locale.ROOT).split("+").map { it.trim() }

        tvWelcome.text = "Welcome, $loggedInUsername"
        cards.forEach { (card, module) ->
            card.visibility = if (module.first in rights) View.VISIBLE else View.GONE
        }
        // The no-access text appears only when the loop above left every card hidden.
        tvNoAccess.visibility = if (cards.keys.none { it.visibility == View.VISIBLE }) View.VISIBLE else View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_home_logout) return super.onOptionsItemSelected(item)
        AlertDialog.Builder(this)
            .setTitle("Logout").setMessage("Are you sure you want to logout?")
            .setPositiveButton("Logout") { _, _ ->
                prefs.edit().clear().apply()
                // Preferences are cleared first because the login screen skips its form and
                // reopens home whenever a saved username exists; apply updates the in-memory
                // values at once.
                startActivity(Intent(this, LoginActivity::class.java))
                // finishAffinity closes every activity of this task, so Back cannot return to a
                // screen of the old session.
                finishAffinity()
            }
            .setNegativeButton("Cancel", null).show()
        return true
    }
}
