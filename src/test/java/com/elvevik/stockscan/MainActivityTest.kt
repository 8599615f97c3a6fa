/*
 * Robolectric tests of the stock entry screen. A pallet is checked, an SKU barcode is looked up
 * once and fills quantity and batch, and the saved entry clears the form. Unknown or already
 * loaded pallets, unknown SKUs, missing fields and server refusals each show their own message.
 * The last test checks that the report and stock out menu items follow the user's rights.
 */
package com.elvevik.stockscan

import android.view.View
import android.view.inputmethod.EditorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun wholeEntryIsCheckedLookedUpAndSaved() {
        val entry = open(MainActivity::class.java)
        entry.leavePallet("PAL001", R.id.etRemark)
        assertEquals("Pallet data loaded", entry.text(R.id.tvStatus))
        // Leaving a valid pallet moves focus on to the SKU field.
        assertTrue(entry.field(R.id.etSkuCode).hasFocus())

        // The SKU by its barcode: quantity and batch are filled, the field gets the SKU code, in one lookup
        val lookups = entry.countStatus("Looking up SKU…")
        entry.field(R.id.etSkuCode).apply { setText("8901262010016"); onEditorAction(EditorInfo.IME_ACTION_NEXT) }
        waitFor { entry.text(R.id.tvStatus) == "SKU data loaded" && entry.findViewById<View>(R.id.skuLoadingOverlay).visibility == View.GONE }
        assertEquals("MILK-1L", entry.text(R.id.etSkuCode))
        assertEquals("48", entry.text(R.id.etQuantity))
        assertEquals("B2412A", entry.text(R.id.etBatchNo))
        // lookups counts the lookup status since countStatus was called; 1 shows that replacing
        // the barcode with the SKU code did not start a second lookup.
        assertEquals(1, lookups())

        entry.field(R.id.etRemark).setText("cold store")
        // The message combines pallet, quantity, unit, SKU and batch from the filled fields.
        assertEquals("✓ Pallet PAL001 loaded with 48 CRATE of MILK-1L, batch B2412A.", entry.submit())
        // A successful save empties the pallet, SKU and quantity fields.
        assertEquals("", entry.text(R.id.etPalletNo) + entry.text(R.id.etSkuCode) + entry.text(R.id.etQuantity))
        // The server now refuses the same pallet, which shows the entry was stored.
        assertEquals("Pallet is already Loaded.", server("pallet_validate.php?pallet=PAL001&username=admin"))
    }

    @Test
    fun unknownOrLoadedPalletAndUnknownSkuAreMarked() {
        val entry = open(MainActivity::class.java)
        entry.leavePallet("PAL999", R.id.etRemark)
        assertEquals("Pallet not found", entry.text(R.id.tvStatus))

        // stockIn loads the pallet beforehand, so the check meets an already loaded pallet.
        stockIn("PAL002")
        entry.leavePallet("PAL002", R.id.etRemark)
        assertEquals("Pallet is already Loaded.", entry.text(R.id.tvStatus))

        entry.leavePallet("PAL004", R.id.etRemark)
        entry.field(R.id.etSkuCode).apply { setText("NOPE"); onEditorAction(EditorInfo.IME_ACTION_NEXT) }
        waitFor { entry.text(R.id.tvStatus) == "SKU not found" }
        // An unknown SKU fills nothing.
        assertEquals("", entry.text(R.id.etQuantity))
    }

    @Test
    fun submitNeedsEveryRequiredFieldAndShowsServerErrors() {
        val entry = open(MainActivity::class.java)
        entry.leavePallet("PAL003", R.id.etRemark)
        entry.submit()
        // A missing SKU is caught locally and marked on the field.
        assertEquals("SKU Code is required", entry.field(R.id.etSkuCode).error)

        entry.field(R.id.etSkuCode).setText("MILK-1L")
        entry.field(R.id.etQuantity).setText("0")
        entry.field(R.id.etBatchNo).setText("B1")
        // Quantity 0 passes the local check, and the server's Error- reply is shown after ❌.
        assertEquals("❌ Error-Quantity must be a whole number above 0", entry.submit())
        // A failed save keeps the pallet, so the user can correct the entry and retry.
        assertEquals("PAL003", entry.text(R.id.etPalletNo))
    }

    @Test
    fun reportAndStockOutItemsFollowTheRights() {
        // Rights E alone hide both items; E+R+O show both.
        listOf("E" to false, "E+R+O" to true).forEach { (rights, shown) ->
            val menu = open(MainActivity::class.java, rights).menu()
            assertEquals(shown, menu.findItem(R.id.menu_report).isVisible)
            assertEquals(shown, menu.findItem(R.id.menu_stock_out).isVisible)
        }
    }
}
