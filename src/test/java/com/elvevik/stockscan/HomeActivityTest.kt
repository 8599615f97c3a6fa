/*
 * Robolectric tests of the home screen. They check that card clicks start the right module with
 * the user passed along, that new intents decide again which cards show, and that logout asks
 * first, clears the saved login and returns to the login screen. Each test drives the activity
 * through its lifecycle and inspects the started intents with Robolectric shadows.
 */
package com.elvevik.stockscan

import android.content.Context
import android.content.Intent
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun userWithAllRightsOpensEachScreen() {
        // The started intents must carry admin with all four rights, so open is expected to
        // deliver home with those extras.
        val home = open(HomeActivity::class.java)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvNoAccess).visibility)
        mapOf(
            R.id.cardEntry to MainActivity::class.java,
            R.id.cardPallet to PalletPositionActivity::class.java,
            R.id.cardReport to ReportActivity::class.java,
            R.id.cardStockOut to StockOutActivity::class.java
        ).forEach { (card, screen) ->
            home.findViewById<View>(card).performClick()
            // Each click queues one started intent and nextStartedActivity takes it off the queue,
            // so every iteration sees its own card's intent.
            val next = shadowOf(home).nextStartedActivity
            assertEquals(screen.name, next.component?.className)
            assertEquals("admin", next.getStringExtra("username"))
            assertEquals("E+P+R+O", next.getStringExtra("rights"))
        }
    }

    @Test
    fun cardsFollowTheRightsOfEachNewIntent() {
        // Built without extras; with no saved login, showUser finds empty rights and hides every
        // card.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        val cards = listOf(R.id.cardEntry, R.id.cardPallet, R.id.cardReport, R.id.cardStockOut)
        cards.forEach { assertEquals(View.GONE, home.findViewById<View>(it).visibility) }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tvNoAccess).visibility)

        // Home is reached again with CLEAR_TOP|SINGLE_TOP from another screen
        controller.newIntent(Intent().putExtra("username", "clerk").putExtra("rights", "E+O"))
        assertEquals("Welcome, clerk", home.text(R.id.tvWelcome))
        // The order follows the cards list: for E+O, Entry and Stock Out are visible while Pallet
        // and Report are hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE),
            cards.map { home.findViewById<View>(it).visibility })
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvNoAccess).visibility)
    }

    @Test
    fun logoutAsksThenClearsTheLoginAndReturnsToIt() {
        val home = open(HomeActivity::class.java)
        val prefs = home.getSharedPreferences("amul_auth", Context.MODE_PRIVATE)
        // commit writes synchronously, so the saved login exists before logout runs.
        prefs.edit().putString("username", "admin").putString("rights", "E+P+R+O").commit()
        home.onOptionsItemSelected(home.menu().findItem(R.id.menu_home_logout))

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work posted to the main looper, so the dialog's click handler has finished
        // before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Logout clears every key, so the username comes back as the null default.
        assertNull(prefs.getString("username", null))
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }
}
