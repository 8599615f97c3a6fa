/*
 * Robolectric tests of the report screen, which shows the report page in a WebView and saves its
 * exports into the public Downloads folder. Downloads arrive three ways: the page's
 * AndroidDownload bridge, the WebView's download listener, and links caught by
 * shouldOverrideUrlLoading. Each must save under a name kept inside Downloads, number duplicates,
 * and refuse bridges on other pages. Menu items follow the rights, refresh and Back act on the
 * page, and without a network nothing loads.
 */
package com.elvevik.stockscan

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ReportActivityTest {

    private val report = "https://reports.example/scan/rtp.php?username=admin"
    private val downloads get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    /** Opens the report and plays the page's part: the page starts loading, then hands back the bridge. */
    private fun bridgeOn(page: String): ReportActivity.DownloadBridge {
        val screen = open(ReportActivity::class.java)
        val webView = screen.findViewById<WebView>(R.id.webView)
        // The screen must have loaded the report for user admin when it was created.
        assertEquals(report, shadowOf(webView).lastLoadedUrl)
        // Starting a page records its address, which decides whether bridge calls are accepted, as
        // the refusal test shows.
        shadowOf(webView).webViewClient.onPageStarted(webView, page, null)
        return shadowOf(webView).getJavascriptInterface("AndroidDownload") as ReportActivity.DownloadBridge
    }

    @Test
    fun exportThroughTheBridgeLandsInDownloads() {
        stockIn("PAL013")
        // The export of a stocked pallet is fetched and written under the given name.
        bridgeOn(report).downloadUrl("https://reports.example/scan/rtp_export.php?username=admin", "stock_report.csv")
        val saved = File(downloads, "stock_report.csv")
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("✓ Saved") == true }
        assertEquals("✓ Saved: Downloads/stock_report.csv", ShadowToast.getTextOfLatestToast())
        // The saved CSV quotes every field, and the row holds the pallet stocked above.
        assertTrue(saved.readText().contains("\"PAL013\",\"MILK-1L\",\"B2412A\",\"48\",\"\",\"cold\",\"admin\""))
    }

    @Test
    fun sameNameGetsANumberAndOtherPagesAreRefused() {
        // A data URL whose base64 payload is the text a,b followed by a newline.
        val data = "data:text/csv;base64," + Base64.encodeToString("a,b\n".toByteArray(), Base64.NO_WRAP)
        val bridge = bridgeOn(report)
        bridge.receiveBase64(data, "stock.csv")
        bridge.receiveBase64(data, "stock.csv")
        // The second save of the same name gets a numbered name: stock.csv, then stock(1).csv.
        assertEquals("a,b\n", File(downloads, "stock(1).csv").readText())

        bridgeOn("https://elsewhere.example/page").receiveBase64(data, "other.csv")
        // A bridge whose page started at another address writes nothing.
        assertFalse(File(downloads, "other.csv").exists())
    }

    @Test
    fun namesFromTheServerStayInDownloads() {
        val view = open(ReportActivity::class.java).findViewById<WebView>(R.id.webView)
        val webView = shadowOf(view)
        // Waits for a toast starting with ✓ and returns its text.
        val saved = { waitFor { ShadowToast.getTextOfLatestToast().startsWith("✓") }; ShadowToast.getTextOfLatestToast() }
        webView.downloadListener.onDownloadStart("https://reports.example/scan/rtp_export.php?username=admin",
            "", "attachment; filename=\"../../evil.csv\"", "text/csv", 0)
        // Slashes in the Content-Disposition name become underscores, so ../../evil.csv lands in
        // Downloads as .._.._evil.csv.
        assertEquals("✓ Saved: Downloads/.._.._evil.csv", saved())

        val link = Uri.parse("https://reports.example/scan/..%2F..%2Fexport.csv")
        // The proxy answers every call on the request with link, so its getUrl returns that Uri.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> link }
        // A true result means the WebView does not navigate; the link is downloaded instead.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(view, request as WebResourceRequest))
        // The %2F sequences in the path end up sanitised the same way.
        assertEquals("✓ Saved: Downloads/.._.._export.csv", saved())
        // The file holds the export, checked by the word Pallet in it.
        assertTrue(File(downloads, ".._.._export.csv").readText().contains("Pallet"))
    }

    @Test
    fun menuFollowsTheRightsAndRefreshAndBackStayInThePage() {
        val entryOnly = open(ReportActivity::class.java, rights = "E+R").menu()
        assertTrue(entryOnly.findItem(R.id.menu_stock_entry).isVisible)
        // Rights E+R show the stock entry item but hide stock out.
        assertFalse(entryOnly.findItem(R.id.menu_stock_out_from_rep).isVisible)

        val screen = open(ReportActivity::class.java)
        val webView = shadowOf(screen.findViewById<WebView>(R.id.webView))
        screen.onOptionsItemSelected(screen.menu().findItem(R.id.menu_refresh))
        assertEquals(1, webView.reloadInvocations)
        webView.setCanGoBack(true)
        @Suppress("DEPRECATION") screen.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        // With history in the page, Back steps back in the WebView instead of closing the screen.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun withoutNetworkNothingLoads() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the screen skips loading and shows a toast.
        shadowOf(cm).setActiveNetworkInfo(null)
        val screen = open(ReportActivity::class.java)
        assertEquals("Network Error : Internet is not available.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
