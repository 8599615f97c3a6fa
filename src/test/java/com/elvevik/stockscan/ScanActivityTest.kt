/*
 * Robolectric tests of the scanner as stock out uses it. Stock out's scan button starts
 * ScanActivity for a result; the test then delivers a generated camera thumbnail, picks a decoded
 * value and hands the scanner's result back to stock out. photo draws QR codes with ZXing, so
 * decoding runs on real images, and answer forwards whatever result the scanner finished with.
 */
package com.elvevik.stockscan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.ListView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {

    /** The camera app's thumbnail: a white photo holding a QR code for each value, side by side. */
    private fun photo(vararg values: String): Bitmap {
        // Each code is 120 pixels square, and the codes sit side by side in one row.
        val size = 120
        // -1 is opaque white in ARGB, the photo's background.
        val pixels = IntArray(size * values.size * size) { -1 }
        values.forEachIndexed { n, value ->
            val code = QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, size, size)
            for (y in 0 until size) for (x in 0 until size)
                // The row width is size × count: with two codes the row is 240 wide, so module (5,
                // 2) of the second code lands at 2·240 + 120 + 5 = 605; set modules become opaque
                // black.
                if (code[x, y]) pixels[y * size * values.size + n * size + x] = 0xFF000000.toInt()
        }
        return Bitmap.createBitmap(pixels, size * values.size, size, Bitmap.Config.ARGB_8888)
    }

    /** Stock out's scan button, then the scan screen as it starts; returns both. */
    private fun scanFromStockOut(): Triple<StockOutActivity, Intent, ScanActivity> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val out = open(StockOutActivity::class.java)
        out.findViewById<View>(R.id.btnScanPallet).performClick()
        val request = shadowOf(out).nextStartedActivityForResult.intent
        assertEquals(ScanActivity::class.java.name, request.component?.className)
        val scan = Robolectric.buildActivity(ScanActivity::class.java, request).setup().get()
        // Stock out passes its label, which the scanner shows.
        assertEquals("Scan Pallet No", scan.text(R.id.tvScanLabel))
        return Triple(out, request, scan)
    }

    private fun takePhoto(scan: ScanActivity, button: Int, photo: Bitmap) {
        scan.findViewById<View>(button).performClick()
        val camera = shadowOf(scan).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // Delivers the thumbnail in the "data" extra, where ScanActivity reads it.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", photo))
    }

    private fun answer(out: StockOutActivity, request: Intent, scan: ScanActivity) {
        assertEquals(true, scan.isFinishing)
        // Forwards the scanner's own result code and intent, as the system would.
        shadowOf(out).receiveResult(request, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
    }

    @Test
    fun tappingTheSecondOfTwoCodesFillsThePalletField() {
        val (out, request, scan) = scanFromStockOut()
        takePhoto(scan, R.id.btnCapture, photo("PAL007", "PAL008"))

        assertEquals(View.VISIBLE, scan.findViewById<View>(R.id.panelResults).visibility)
        val list = scan.findViewById<ListView>(R.id.listResults)
        val values = (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
        // Compared as a set, so the test does not depend on the order in which the reader reports
        // codes.
        assertEquals(setOf("PAL007", "PAL008"), values.toSet())
        // Whichever value sits at position 1 must reach the pallet field.
        shadowOf(list).performItemClick(1)

        answer(out, request, scan)
        assertEquals(values[1], out.text(R.id.etPalletNo))
    }

    @Test
    fun photoWithoutCodeShowsNoResultAndCancelLeavesTheField() {
        val (out, request, scan) = scanFromStockOut()
        // An all-white 120×120 photo decodes to nothing.
        takePhoto(scan, R.id.btnCapture, Bitmap.createBitmap(IntArray(120 * 120) { -1 }, 120, 120, Bitmap.Config.ARGB_8888))
        assertEquals(View.VISIBLE, scan.findViewById<View>(R.id.tvNoResult).visibility)
        assertEquals(View.GONE, scan.findViewById<View>(R.id.panelResults).visibility)

        takePhoto(scan, R.id.btnRescan, photo("PAL009"))
        // The rescan button opens the camera again, and a readable code replaces the no-result
        // text.
        assertEquals(View.GONE, scan.findViewById<View>(R.id.tvNoResult).visibility)

        scan.findViewById<View>(R.id.btnCancel).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).resultCode)
        answer(out, request, scan)
        // Cancel returns no value, so the pallet field stays empty.
        assertEquals("", out.text(R.id.etPalletNo))
    }
}
