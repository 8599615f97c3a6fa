/*
 * Takes a photo through the device's camera app, decodes every barcode in it and lets the user
 * pick one value to return to the caller. The capture and rescan buttons both launch the camera.
 * onActivityResult shows the returned thumbnail, swaps capture for rescan and fills the list from
 * decodeAll, or shows the no-result text when nothing decodes. Tapping a list entry finishes with
 * RESULT_OK and that value; cancel finishes with RESULT_CANCELED.
 */
package com.elvevik.stockscan

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

/**
 * Scanner: takes a photo with the phone's camera app and reads every barcode in it.
 * Started for a result with extra "scan_label"; answers RESULT_OK with extra "scan_result"
 * (the value the user taps), or RESULT_CANCELED.
 */
class ScanActivity : AppCompatActivity() {

    companion object {
        /**
         * Tells the camera's answer apart from other results reaching onActivityResult.
         */
        private const val CAPTURE_REQUEST_CODE = 300
    }

    private lateinit var previewView: ImageView
    private lateinit var btnCapture: Button
    private lateinit var btnRescan: Button
    private lateinit var panelResults: LinearLayout
    private lateinit var listResults: ListView
    private lateinit var tvNoResult: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)

        // A caller that passes no label gets "Scan" as both title and label.
        val label = intent.getStringExtra("scan_label") ?: "Scan"
        supportActionBar?.title = label
        findViewById<TextView>(R.id.tvScanLabel).text = label
        findViewById<TextView>(R.id.tvHint).text = "Take a photo with the barcode in the middle."

        previewView  = findViewById(R.id.previewView)
        btnCapture   = findViewById(R.id.btnCapture)
        btnRescan    = findViewById(R.id.btnRescan)
        panelResults = findViewById(R.id.panelResults)
        listResults  = findViewById(R.id.listResults)
        tvNoResult   = findViewById(R.id.tvNoResult)

        btnCapture.setOnClickListener { takePhoto() }
        btnRescan.setOnClickListener { takePhoto() }
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        // The list entries are the strings decodeAll returned, so the cast to String holds.
        listResults.setOnItemClickListener { parent, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra("scan_result", parent.getItemAtPosition(position) as String))
            finish()
        }
    }

    private fun takePhoto() {
        // With no output location given, the camera app returns only a small thumbnail Bitmap in
        // the "data" extra, which is what onActivityResult decodes.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE_REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != CAPTURE_REQUEST_CODE) return super.onActivityResult(requestCode, resultCode, data)
        @Suppress("DEPRECATION")
        val photo = data?.extras?.get("data") as? Bitmap
        // A cancelled capture or a result without a thumbnail leaves the screen as it was,
        // including any earlier results.
        if (resultCode != RESULT_OK || photo == null) return

        previewView.setImageBitmap(photo)
        btnCapture.visibility = View.GONE
        btnRescan.visibility  = View.VISIBLE

        val values = decodeAll(photo)
        listResults.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, values)
        // After each photo, exactly one of the result list and the no-result text is shown.
        panelResults.visibility = if (values.isEmpty()) View.GONE else View.VISIBLE
        tvNoResult.visibility   = if (values.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun decodeAll(photo: Bitmap): List<String> {
        // Holds one ARGB int per pixel, width × height of them, e.g. 14,400 for a 120×120
        // thumbnail.
        val pixels = IntArray(photo.width * photo.height)
        photo.getPixels(pixels, 0, photo.width, 0, 0, photo.width, photo.height)
        // RGBLuminanceSource turns the ARGB pixels into grey levels and HybridBinarizer turns
        // those into black and white, the form ZXing readers decode.
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(photo.width, photo.height, pixels)))
        return try {
            // GenericMultipleBarcodeReader searches the image region by region for several codes
            // in any format MultiFormatReader supports; distinct keeps one entry when the same
            // value is read twice.
            GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(image).map { it.text }.distinct()
        } catch (e: NotFoundException) {
            // Thrown when no code is found; the empty list makes onActivityResult show the
            // no-result text.
            emptyList()
        }
    }
}
