/*
 * Drives the take-out screen under Robolectric. Each test opens StockOutActivity with a set of
 * rights, types a pallet number, taps Submit, and then checks the status line, the pallet field,
 * the server's record of that pallet, or the options menu.
 */
package com.elvevik.stockscan

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StockOutActivityTest {

    /**
     * Returns the status line only after submit has waited for the progress bar to hide.
     */
    private fun StockOutActivity.takeOut(pallet: String): String {
        field(R.id.etPalletNo).setText(pallet)
        return submit()
    }

    @Test
    fun stockedPalletIsTakenOut() {
        // Loads PAL012 on the server before the screen opens, so the 48, MILK-1L and B2412A in the
        // expected line come from this call.
        stockIn("PAL012")
        val screen = open(StockOutActivity::class.java)
        assertEquals("✓ Success: Pallet PAL012 taken out with 48 of MILK-1L, batch B2412A.", screen.takeOut("PAL012"))
        assertEquals("", screen.text(R.id.etPalletNo))
        // Asking the server directly shows that the pallet was really emptied, not just reported
        // as taken out.
        assertEquals("PAL012:free", server("pallet_validate.php?pallet=PAL012&username=admin"))
    }

    @Test
    fun emptyFieldOrEmptyPalletIsRefused() {
        val screen = open(StockOutActivity::class.java, rights = "O")
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        // An empty field gets an inline error rather than a status line.
        assertEquals("Pallet No is required", screen.field(R.id.etPalletNo).error)

        // None of these tests stocks PAL020, so the take-out is refused.
        assertEquals("❌ Error: Pallet PAL020 is empty", screen.takeOut("PAL020"))
        assertEquals(screen.getColor(R.color.error_red), screen.findViewById<android.widget.TextView>(R.id.tvStatus).currentTextColor)
        // After a refusal the typed pallet stays in the field so it can be corrected, while a
        // success clears it.
        assertEquals("PAL020", screen.text(R.id.etPalletNo))
    }

    @Test
    fun reportItemFollowsTheReportRight() {
        // The report item shows only when the rights include R.
        assertEquals(false, open(StockOutActivity::class.java, rights = "O").menu().findItem(R.id.menu_report_from_out).isVisible)
        assertEquals(true, open(StockOutActivity::class.java, rights = "O+R").menu().findItem(R.id.menu_report_from_out).isVisible)
    }
}
