package com.elvevik.stockscan

import android.view.View
import android.view.inputmethod.EditorInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PalletPositionActivityTest {

    @Test
    fun stockedPalletIsLookedUpAndPositioned() {
        stockIn("PAL010")
        val screen = open(PalletPositionActivity::class.java)
        screen.leavePallet("PAL010", R.id.etLocation)
        assertEquals("Pallet loaded — enter location.", screen.text(R.id.tvStatus))
        assertEquals(listOf("MILK-1L", "B2412A", "48", "cold"),
            listOf(R.id.etSkuCode, R.id.etBatchNo, R.id.etQuantity, R.id.etRemark).map { screen.text(it) })

        screen.field(R.id.etLocation).apply { setText("a01"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        waitFor { screen.text(R.id.tvStatus).startsWith("✓") }
        assertEquals("✓ Pallet positioned!", screen.text(R.id.tvStatus))
        assertEquals("", screen.text(R.id.etPalletNo) + screen.text(R.id.etLocation))

        screen.leavePallet("PAL010", R.id.etLocation)
        assertEquals("Pallet PAL010 is already positioned at A01", screen.text(R.id.tvStatus))
    }

    @Test
    fun badPalletOrLocationIsRefused() {
        val screen = open(PalletPositionActivity::class.java)
        screen.leavePallet("PAL999", R.id.etLocation)
        assertEquals("Pallet not found or no load.", screen.text(R.id.tvStatus))
        screen.field(R.id.etLocation).setText("A01")
        assertEquals("Please enter a valid pallet first.", screen.submit())

        stockIn("PAL011")
        screen.leavePallet("PAL011", R.id.etLocation)
        screen.field(R.id.etLocation).setText("")
        screen.submit()
        assertEquals("Location is required", screen.field(R.id.etLocation).error)

        screen.field(R.id.etLocation).setText("Z99")
        assertEquals("❌ Unknown location Z99", screen.submit())
        assertEquals("PAL011", screen.text(R.id.etPalletNo))
    }
}
