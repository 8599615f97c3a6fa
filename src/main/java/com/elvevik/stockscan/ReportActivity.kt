/*
 * Shows a web stock report in a WebView and saves the page's file exports into the public
 * Downloads folder. onCreate takes the user name and rights from the intent, or else from saved
 * preferences, and builds the report address. It configures and loads the WebView only when a
 * network is present. Downloads arrive three ways: script hooks injected at page start and finish
 * call DownloadBridge, shouldOverrideUrlLoading catches file-like links, and the DownloadListener
 * handles the rest. Blob data comes back as base64, while http(s) addresses are fetched by OkHttp
 * with the WebView's cookies, and every path ends in saveToDownloads.
 */
package com.elvevik.stockscan

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.io.File
import java.net.URLEncoder

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Keeps the login identity and rights used to build the report address, to choose which menu
 * entries are visible and to fill the extras passed to the other screens.
 */
class ReportActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    /**
     * Assigned in onCreate before setupWebView runs, and later read by shouldOverrideUrlLoading
     * and isReportPage, so reading it earlier throws.
     */
    private lateinit var reportUrl: String
    private lateinit var prefs: SharedPreferences
    private var loggedInUsername = ""
    /**
     * Raw rights text, kept unparsed so it can be forwarded unchanged to the other activities.
     */
    private var rightsString     = ""
    private var canEntry         = false
    private var canStockOut      = false
    @Volatile private var currentPageUrl: String? = null

    // ─────────────────────────────────────────────────────────────────
    //  Java bridge — JS calls AndroidDownload.receiveBase64(dataUrl, filename)
    // ─────────────────────────────────────────────────────────────────
    inner class DownloadBridge {

        /**
         * Accepts either a full data URL or bare base64, because the injected scripts pass
         * FileReader's readAsDataURL result. The method runs off the UI thread, so every toast
         * goes through runOnUiThread. Bad base64 throws inside decode and ends in the "Save
         * failed" toast. A call made while the current page is not on the report's scheme and host
         * returns silently, with no toast.
         */
        @JavascriptInterface
        fun receiveBase64(base64: String, filename: String) {
            try {
                // Only the text after the first comma is kept: "data:text/csv;base64,xyz" gives
                // "xyz", and input without a comma is used as is.
                val clean = if (base64.contains(","))
                    base64.substringAfter(",") else base64
                if (!isReportPage()) return
                // trim drops surrounding whitespace, and Base64.DEFAULT also accepts line breaks
                // within the data.
                val bytes = Base64.decode(clean.trim(), Base64.DEFAULT)
                saveToDownloads(bytes, sanitize(filename))
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(
                        this@ReportActivity,
                        "Save failed: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        @JavascriptInterface
        fun downloadUrl(url: String, filename: String) {
            if (!isReportPage()) return
            val safe = Regex("^http://", RegexOption.IGNORE_CASE).replace(url, "https://")
            downloadViaOkHttp(
                safe,
                sanitize(filename).ifEmpty { filenameFromUrl(safe) }
            )
        }

        /**
         * Forwards the scripts' diagnostic messages to logcat under the ReportJS tag; unlike the
         * other bridge methods, it has no page check.
         */
        @JavascriptInterface
        fun log(msg: String) {
            Log.d("ReportJS", msg)
        }
    }

    // ─────────────────────────────────────────────────────────────────
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        prefs = getSharedPreferences("amul_auth", MODE_PRIVATE)

        // A missing or empty extra falls back to the stored value, and a missing stored value
        // falls back to "".
        loggedInUsername = intent.getStringExtra("username")?.takeIf { it.isNotEmpty() }
            ?: prefs.getString("username", "") ?: ""

        rightsString = intent.getStringExtra("rights")?.takeIf { it.isNotEmpty() }
            ?: prefs.getString("rights", "") ?: ""

        // Rights are plus-separated tokens matched exactly after upper-casing and trimming: "e +
        // o" gives ["E","O"], which enables both menus, while "EO" or an empty string enables
        // neither.
        val rightsSet = rightsString.uppercase().split("+").map { it.trim() }
        canEntry    = "E" in rightsSet
        canStockOut = "O" in rightsSet

        webView     = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)
        // The user name is URL-encoded so spaces or '&' cannot break the query; "a b" is sent as
        // "a+b".
        reportUrl   = "https://reports.example/scan/rtp.php?username=" +
                URLEncoder.encode(loggedInUsername, "UTF-8")

        supportActionBar?.apply {
            title    = "Stock Report"
            // ifEmpty turns an empty name into null, which leaves the subtitle unset rather than
            // blank.
            subtitle = loggedInUsername.ifEmpty { null }
            setDisplayHomeAsUpEnabled(true)
        }

        // When offline, setupWebView is skipped entirely, so neither the bridge nor the clients
        // are attached, and onCreate never loads the page.
        if (!isOnline(this)) {
            Toast.makeText(this, "Network Error : Internet is not available.", Toast.LENGTH_SHORT).show()
        } else {
            setupWebView()
            webView.loadUrl(reportUrl)
        }
    }

    // ─────────────────────────────────────────────────────────────────
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {

        // Scripts, DOM storage and multiple-window support are enabled for the report's scripts.
        // Overview mode with a wide viewport fits the page to the screen, and pinch zoom works
        // without on-screen buttons.
        webView.settings.apply {
            javaScriptEnabled                  = true
            domStorageEnabled                  = true
            loadWithOverviewMode               = true
            useWideViewPort                    = true
            builtInZoomControls                = true
            displayZoomControls                = false
            setSupportZoom(true)
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            // Pretend to be Chrome
            userAgentString =
                "Mozilla/5.0 (Linux; Android 12; Mobile) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
        }

        // Expose bridge BEFORE any page loads
        webView.addJavascriptInterface(DownloadBridge(), "AndroidDownload")

        // ── WebViewClient ─────────────────────────────────────────────
        webView.webViewClient = object : WebViewClient() {

            // Records the URL before injecting the hooks, so bridge calls coming from this page
            // pass isReportPage. The hooks go in this early so they are in place before the page's
            // own scripts run.
            override fun onPageStarted(view: WebView, url: String, b: Bitmap?) {
                currentPageUrl = url
                progressBar.visibility = View.VISIBLE
                // Inject the JS interceptor ASAP — before any button is clicked
                injectEarlyHooks(view)
            }

            // The late hooks query and observe document.body, so they wait until the page has
            // finished loading.
            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
                injectLateHooks(view)
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Hides the spinner for any failed request, including sub-resources, not only the
                // main page.
                progressBar.visibility = View.GONE
            }

            // Returning false lets the WebView load the address itself; returning true cancels the
            // navigation.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()

                // Allow main report page
                if (url == reportUrl || url.startsWith("https://reports.example/scan/rtp.php")) {
                    return false
                }

                // If it is a JS download trigger inside blob — allow WebView blob handling
                if (url.startsWith("blob:")) {
                    return false
                }

                // If this looks like a direct report/download URL
                if (isDownloadable(url)) {
                    val safeUrl = Regex("^http://", RegexOption.IGNORE_CASE).replace(url, "https://")
                    downloadViaOkHttp(
                        safeUrl,
                        filenameFromUrl(safeUrl)
                    )
                    return true // stay inside WebView
                }

                // Every other address, including pages on other sites, loads in the WebView.
                return false
            }
        }

        // ── WebChromeClient ───────────────────────────────────────────
        webView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, p: Int) {
                progressBar.progress = p
                // Hides the bar once progress reaches 100, alongside the visibility changes in the
                // page callbacks.
                progressBar.visibility = if (p < 100) View.VISIBLE else View.GONE
            }
        }

        // ── DownloadListener (backup path) ───────────────────────────
        webView.setDownloadListener { url, userAgent, disposition, _, _ ->
            if (url.startsWith("blob:", ignoreCase = true)) {
                // Only the page can read a blob: URL, so a script fetches it in the page and
                // returns the bytes through receiveBase64. The URL and the name are pasted into
                // quoted script literals.
                val fn = guessFilename(disposition, url)
                // evaluateJavascript must run on the UI thread, and post puts it there.
                webView.post {
                    webView.evaluateJavascript(
                        """(function(){
                            fetch('${url}')
                              .then(function(r){return r.blob();})
                              .then(function(b){
                                var rd=new FileReader();
                                rd.onloadend=function(){
                                  AndroidDownload.receiveBase64(rd.result,'${fn}');
                                };
                                rd.readAsDataURL(b);
                              })
                              .catch(function(e){AndroidDownload.log('blob fetch error: '+e);});
                          })();""", null
                    )
                }
            } else {
                // Unlike the other two paths, this one passes the user agent that the listener
                // reports.
                val safeUrl = Regex("^http://", RegexOption.IGNORE_CASE).replace(url, "https://")
                val fs = guessFilename(disposition, safeUrl)
                downloadViaOkHttp(safeUrl, fs, userAgent)
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────
    //  EARLY hooks  — injected before page renders
    //  Patches HTMLElement.click() so ANY call from the page's JS
    //  gets intercepted and routed through our bridge instead of
    //  failing silently.
    // ─────────────────────────────────────────────────────────────────
    private fun injectEarlyHooks(view: WebView) {
        // The click patch handles anchors with a download attribute: blob links are fetched and
        // sent as base64, falling back to the real click if the fetch fails, and http(s) links go
        // to downloadUrl. Everything else runs the real click. The createObjectURL wrapper only
        // records the last Blob and its URL on window and logs them. The dispatchEvent patch
        // catches synthetic click events on blob anchors and returns true, as if the event had not
        // been cancelled. The __androidHooked flag keeps a second injection into the same window
        // from wrapping the patches twice.
        val js = """(function(){
  if(window.__androidHooked) return;
  window.__androidHooked = true;

  /* ---- Patch HTMLElement.click ---- */
  var _origClick = HTMLElement.prototype.click;
  HTMLElement.prototype.click = function(){
    var el = this;
    if(el.tagName && el.tagName.toLowerCase() === 'a'){
      var href = el.href || el.getAttribute('href') || '';
      var dl   = el.download || el.getAttribute('download') || '';
      AndroidDownload.log('click intercepted href='+href+' dl='+dl);
      if(href.startsWith('blob:') && dl){
        fetch(href)
          .then(function(r){return r.blob();})
          .then(function(b){
            var rd=new FileReader();
            rd.onloadend=function(){
              AndroidDownload.receiveBase64(rd.result, dl);
            };
            rd.readAsDataURL(b);
          })
          .catch(function(e){AndroidDownload.log('blob err:'+e); _origClick.call(el);});
        return;
      }
      if((href.startsWith('http://') || href.startsWith('https://')) && dl){
        AndroidDownload.downloadUrl(href, dl);
        return;
      }
    }
    _origClick.call(this);
  };

  /* ---- Patch URL.createObjectURL (DataTables calls this for xlsx) ---- */
  var _origCreate = URL.createObjectURL.bind(URL);
  URL.createObjectURL = function(obj){
    var blobUrl = _origCreate(obj);
    if(obj instanceof Blob){
      window.__lastBlob = obj;
      window.__lastBlobUrl = blobUrl;
      AndroidDownload.log('createObjectURL called, blobUrl='+blobUrl);
    }
    return blobUrl;
  };

  /* ---- Patch dispatchEvent (fallback for synthetic click events) ---- */
  var _origDispatch = EventTarget.prototype.dispatchEvent;
  EventTarget.prototype.dispatchEvent = function(evt){
    if(evt.type === 'click' && this.tagName &&
       this.tagName.toLowerCase() === 'a'){
      var href = this.href || '';
      var dl   = this.download || '';
      if(href.startsWith('blob:') && dl){
        AndroidDownload.log('dispatchEvent blob click: '+dl);
        fetch(href)
          .then(function(r){return r.blob();})
          .then(function(b){
            var rd=new FileReader();
            rd.onloadend=function(){
              AndroidDownload.receiveBase64(rd.result, dl);
            };
            rd.readAsDataURL(b);
          });
        return true;
      }
    }
    return _origDispatch.call(this, evt);
  };

  AndroidDownload.log('Early hooks injected');
})();"""

        // The "javascript:" prefix is parsed as a statement label, so the function expression
        // after it still runs.
        view.evaluateJavascript("javascript:$js", null)
    }

    // ─────────────────────────────────────────────────────────────────
    //  LATE hooks  — after full page load, wire up remaining anchors
    // ─────────────────────────────────────────────────────────────────
    private fun injectLateHooks(view: WebView) {
        // Each anchor is marked __hooked so that it gets only one listener. Anchors without a
        // download attribute are skipped unless their href contains .xls (which also matches
        // .xlsx), .csv or .pdf, or is a blob: URL. The capturing listener cancels the default
        // action and routes the file to the bridge, using "report.xlsx" when there is no name. The
        // href is read when the hook is attached, so later changes to it are not seen. The
        // MutationObserver is created once per window and hooks anchors that are added later.
        val js = """(function(){
  function hookAnchor(a){
    if(a.__hooked) return;
    a.__hooked = true;
    var href = a.href || '';
    var dl   = a.download || a.getAttribute('download') || '';
    if(!dl && !href.includes('.xls') && !href.includes('.csv') &&
       !href.includes('.pdf') && !href.startsWith('blob:')) return;
    a.addEventListener('click', function(e){
      e.preventDefault(); e.stopPropagation();
      AndroidDownload.log('anchor click: href='+href+' dl='+dl);
      if(href.startsWith('blob:')){
        fetch(href)
          .then(function(r){return r.blob();})
          .then(function(b){
            var rd=new FileReader();
            rd.onloadend=function(){
              AndroidDownload.receiveBase64(rd.result, dl||'report.xlsx');
            };
            rd.readAsDataURL(b);
          });
      } else if(href.startsWith('http')){
        AndroidDownload.downloadUrl(href, dl||'report.xlsx');
      }
    }, true);
  }
  document.querySelectorAll('a').forEach(hookAnchor);

  /* Watch for future anchors added by DataTables on button press */
  if(!window.__dtObserver){
    window.__dtObserver = new MutationObserver(function(muts){
      muts.forEach(function(m){
        m.addedNodes.forEach(function(n){
          if(n.tagName && n.tagName.toLowerCase()==='a') hookAnchor(n);
          if(n.querySelectorAll) n.querySelectorAll('a').forEach(hookAnchor);
        });
      });
    });
    window.__dtObserver.observe(document.body, {childList:true, subtree:true});
  }
  AndroidDownload.log('Late hooks injected');
})();"""

        view.evaluateJavascript("javascript:$js", null)
    }

    // ─────────────────────────────────────────────────────────────────
    //  OkHttp download — sends session cookie so server serves the file
    // ─────────────────────────────────────────────────────────────────
    private fun downloadViaOkHttp(
        url: String,
        filename: String,
        ua: String = webView.settings.userAgentString
    ) {
        // This may be called from the bridge's thread, so the toast is posted to the UI thread.
        runOnUiThread {
            Toast.makeText(this, "Downloading $filename…", Toast.LENGTH_SHORT).show()
        }

        // Pull session cookies from WebView's CookieManager
        val cookies = CookieManager.getInstance().getCookie(url)
            ?: ""

        // execute() blocks, so the request runs on a new plain thread; the cookies were read
        // beforehand on the calling thread.
        Thread {
            try {
                val request = Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", ua)
                    .apply {
                        if (cookies.isNotEmpty()) addHeader("Cookie", cookies)
                    }
                    .build()

                // A new client is built for every download.
                val response = OkHttpClient().newCall(request).execute()
                // The whole body is read into memory before the status is checked.
                val bytes = response.body?.bytes()

                // A non-2xx status or a missing body shows the HTTP code and saves nothing.
                if (!response.isSuccessful || bytes == null) {
                    runOnUiThread {
                        Toast.makeText(
                            this,
                            "Download failed: ${response.code}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    return@Thread
                }

                saveToDownloads(bytes, filename)

            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(
                        this,
                        "Download error: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }.start()
    }

    // ─────────────────────────────────────────────────────────────────
    //  Write bytes to public Downloads folder
    // ─────────────────────────────────────────────────────────────────
    private fun saveToDownloads(bytes: ByteArray, filename: String) {
        // Runs on whichever thread called it, either the bridge thread or the download thread, so
        // all feedback is posted with runOnUiThread.
        try {
            val dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )
            // The result of mkdirs is ignored; a directory that still cannot be written makes
            // writeBytes throw, and the catch below reports it.
            dir.mkdirs()

            // Avoid overwriting — append number if file exists
            var file = File(dir, filename)
            // Numbering always works from the original name, so suffixes don't pile up: if
            // "stock.xlsx" exists, it tries "stock(1).xlsx", then "stock(2).xlsx". A name without
            // a dot becomes "report(1)", and ".env" becomes "(1).env".
            var n = 1
            while (file.exists()) {
                val dot  = filename.lastIndexOf('.')
                file = if (dot >= 0)
                    File(dir, "${filename.substring(0, dot)}($n)${filename.substring(dot)}")
                else
                    File(dir, "$filename($n)")
                n++
            }

            file.writeBytes(bytes)

            // Tell Android Files app & gallery about the new file
            val uri = Uri.fromFile(file)
            // The media-scanner broadcast lets file browsers and the gallery list the new file.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))

            runOnUiThread {
                Toast.makeText(
                    this,
                    "✓ Saved: Downloads/${file.name}",
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: Exception) {
            runOnUiThread {
                Toast.makeText(
                    this,
                    "Save error: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────
    //  Helpers
    // ─────────────────────────────────────────────────────────────────
    private fun isDownloadable(url: String): Boolean {
        // The suffix tests apply to the whole lower-cased URL, query included, so "a.pdf?x=1"
        // fails every suffix test and matches only if it contains "download" or "export".
        val l = url.lowercase()
        return l.endsWith(".xlsx") || l.endsWith(".xls") ||
                l.endsWith(".csv")  || l.endsWith(".pdf") ||
                l.endsWith(".zip")  || l.contains("download") ||
                l.contains("export")
    }

    private fun filenameFromUrl(url: String): String {
        val seg = sanitize(Uri.parse(url).lastPathSegment ?: "report")
        return if (seg.contains(".")) seg else "$seg.xlsx"
    }

    /**
     * For 'attachment; filename="Stock List.csv"', the capture is Stock List.csv. An empty
     * disposition, or one without a match, falls back to filenameFromUrl.
     */
    private fun guessFilename(disposition: String, url: String): String {
        if (disposition.isNotEmpty()) {
            val m = Regex(
                """filename[^;=\n]*=[\"']?([^\"';\n]+)""",
                RegexOption.IGNORE_CASE
            ).find(disposition)
            if (m != null) return sanitize(m.groupValues[1])
        }
        return filenameFromUrl(url)
    }

    /**
     * Replaces the characters \ / : * ? " < > | with '_' and then trims, so "a/b:c.csv" becomes
     * "a_b_c.csv".
     */
    private fun sanitize(name: String): String =
        name.replace(Regex("""[\\/:*?"<>|]"""), "_").trim()

    /**
     * Compares only the scheme and host, ignoring letter case, so any path on the report's host
     * passes. It returns false before any page has started loading.
     */
    private fun isReportPage(): Boolean {
        val page = Uri.parse(currentPageUrl ?: return false)
        val report = Uri.parse(reportUrl)
        return page.scheme.equals(report.scheme, ignoreCase = true) &&
                page.host.equals(report.host, ignoreCase = true)
    }

    /**
     * Matches on the extension, ignoring letter case, and returns application/octet-stream for any
     * other name.
     */
    private fun guessMime(fn: String): String = when {
        fn.endsWith(".xlsx", true) ->
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        fn.endsWith(".xls",  true) -> "application/vnd.ms-excel"
        fn.endsWith(".csv",  true) -> "text/csv"
        fn.endsWith(".pdf",  true) -> "application/pdf"
        fn.endsWith(".zip",  true) -> "application/zip"
        else                       -> "application/octet-stream"
    }

    // ─────────────────────────────────────────────────────────────────
    //  Menu
    // ─────────────────────────────────────────────────────────────────
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_report, menu)
        // The menu entries follow the rights parsed in onCreate and are decided once, when the
        // menu is created.
        menu.findItem(R.id.menu_stock_entry)?.isVisible       = canEntry
        menu.findItem(R.id.menu_stock_out_from_rep)?.isVisible = canStockOut
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> { onBackPressedDispatcher.onBackPressed(); true }
        R.id.menu_refresh -> { webView.reload(); true }
        R.id.menu_home_from_rep -> {
            // CLEAR_TOP with SINGLE_TOP reuses an existing Home screen and closes any activities
            // above it, instead of stacking a new copy.
            startActivity(Intent(this, HomeActivity::class.java)
                .putExtra("username", loggedInUsername)
                .putExtra("rights",   rightsString)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            true
        }
        R.id.menu_stock_entry -> {
            startActivity(Intent(this, MainActivity::class.java)
                .putExtra("username", loggedInUsername)
                .putExtra("rights",   rightsString))
            true
        }
        R.id.menu_stock_out_from_rep -> {
            startActivity(Intent(this, StockOutActivity::class.java)
                .putExtra("username", loggedInUsername)
                .putExtra("rights",   rightsString))
            true
        }
        R.id.menu_close_report -> { finish(); true }
        else -> super.onOptionsItemSelected(item)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back first steps through the WebView's history and leaves the activity only when there
        // is no earlier page.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
    /**
     * Returns true only when the active network has a cellular, Wi-Fi or Ethernet transport. It
     * does not check that the server can actually be reached. No active network gives null
     * capabilities, so the result is false.
     */
    private fun isOnline(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (capabilities != null) {
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_CELLULAR")
                    return true
                }

                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_WIFI")
                    return true
                }

                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_ETHERNET")
                    return true
                }
            }
        }
        return false
    }
}
