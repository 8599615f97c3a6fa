/*
 * Robolectric tests of the pallet position screen. A stocked pallet, typed or scanned, is looked
 * up once and fills its details, and a location saves it once even when enter is pressed twice. An
 * unknown pallet, an empty location or an unknown location is refused, with the pallet kept.
 * stockIn loads a pallet beforehand so there is something to position.
 */
package com.elvevik.stockscan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PalletPositionActivityTest {

    @Test
    fun stockedPalletIsLookedUpAndPositioned() {
        stockIn("PAL010")
        val screen = open(PalletPositionActivity::class.java)
        screen.leavePallet("PAL010", R.id.etLocation)
        assertEquals("Pallet loaded — enter location.", screen.text(R.id.tvStatus))
        // The details come from the entry saved by stockIn.
        assertEquals(listOf("MILK-1L", "B2412A", "48", "cold"),
            listOf(R.id.etSkuCode, R.id.etBatchNo, R.id.etQuantity, R.id.etRemark).map { screen.text(it) })

        // A scanner's second enter while saving sends nothing more
        val submits = screen.countStatus("Submitting…")
        screen.field(R.id.etLocation).apply { setText("a01"); repeat(2) { onEditorAction(EditorInfo.IME_ACTION_DONE) } }
        waitFor { screen.text(R.id.tvStatus).startsWith("✓") }
        // The second DONE arrives while the first save is running; a single Submitting… status
        // shows it was ignored.
        assertEquals(1, submits())
        assertEquals("✓ Pallet positioned!", screen.text(R.id.tvStatus))
        // Success clears the pallet and location fields for the next pallet.
        assertEquals("", screen.text(R.id.etPalletNo) + screen.text(R.id.etLocation))

        screen.leavePallet("PAL010", R.id.etLocation)
        // Typed as a01, the location is reported back as A01.
        assertEquals("Pallet PAL010 is already positioned at A01", screen.text(R.id.tvStatus))
    }

    @Test
    fun scannedPalletIsLookedUpOnce() {
        stockIn("PAL015")
        // With the camera permission granted, the scan button opens the scanner for a result
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val screen = open(PalletPositionActivity::class.java)
        val lookups = screen.countStatus("Looking up Pallet…")
        screen.findViewById<View>(R.id.btnScanPallet).performClick()
        val scan = shadowOf(screen).nextStartedActivityForResult.intent
        // The lowercase scanned value still finds PAL015.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("scan_result", "pal015"))
        waitFor { screen.text(R.id.tvStatus) == "Pallet loaded — enter location." }
        // Filling the field from the scan and leaving it together start only one lookup.
        assertEquals(1, lookups())
        assertEquals("48", screen.text(R.id.etQuantity))
    }

    @Test
    fun badPalletOrLocationIsRefused() {
        val screen = open(PalletPositionActivity::class.java)
        screen.leavePallet("PAL999", R.id.etLocation)
        assertEquals("Pallet not found or no load.", screen.text(R.id.tvStatus))
        screen.field(R.id.etLocation).setText("A01")
        // Without a looked-up pallet, the save is refused before any request.
        assertEquals("Please enter a valid pallet first.", screen.submit())

        stockIn("PAL011")
        screen.leavePallet("PAL011", R.id.etLocation)
        screen.field(R.id.etLocation).setText("")
        screen.submit()
        assertEquals("Location is required", screen.field(R.id.etLocation).error)

        screen.field(R.id.etLocation).setText("Z99")
        assertEquals("❌ Unknown location Z99", screen.submit())
        // The server's refusal keeps the pallet in the field.
        assertEquals("PAL011", screen.text(R.id.etPalletNo))
    }
}
