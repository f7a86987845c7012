/*
 * Launches MainActivity with the launcher intent and follows its hand-over to EndOfLifeActivity,
 * which also finishes the main screen and kills the process. It then checks the end-of-life
 * WebView: the page is loaded with JavaScript on, and one known console error swaps in the
 * fallback text. Both shouldOverrideUrlLoading overloads return true and open links through
 * ACTION_VIEW. The chrome and view clients are read from the WebView's shadow and called directly,
 * without running any real page.
 */
package com.lanreno.orders.terminal.ui.endoflife

import android.content.Intent
import android.net.Uri
import android.os.Process
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.lanreno.orders.terminal.EndActivities
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class EndOfLifeActivityTest {
    @get:Rule
    val activities: TestRule = EndActivities()

    /**
     * The console text this test sends to trigger the fallback. The other error sent below leaves
     * the page showing.
     */
    private val scriptError = "Uncaught TypeError: Cannot supply flags when constructing one RegExp from another"

    // The launcher screen hands over to the end-of-life page; the known script error swaps in
    // the fallback text; links open outside the app.
    @Test
    fun launcherHandsOverToEndOfLifePage() {
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage returns null when the app has no launcher activity, and !!
        // then fails the test.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val handOver = shadowOf(main).nextStartedActivity
        assertEquals(EndOfLifeActivity::class.java.name, handOver.component?.className)
        // The hand-over both finishes MainActivity and kills the app's own process, as
        // ShadowProcess records.
        assertTrue(main.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        // EndOfLifeActivity is built from the exact intent the main screen started, so whatever
        // that intent carries reaches it.
        val eol = Robolectric.buildActivity(EndOfLifeActivity::class.java, handOver).setup().get()
        val webView = eol.findViewById<WebView>(R.id.endOfLifeWebView)
        val fallback = eol.findViewById<TextView>(R.id.endOfLifeWebViewFallback)
        assertEquals("https://orders.example", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, fallback.visibility)

        val chrome = shadowOf(webView).webChromeClient
        // Any other console message leaves the page in place.
        chrome.onConsoleMessage(ConsoleMessage("ReferenceError: x is not defined", "", 1, ConsoleMessage.MessageLevel.ERROR))
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, fallback.visibility)

        // The known error hides the WebView and shows the fallback TextView filled with
        // staticFallbackContent.
        chrome.onConsoleMessage(ConsoleMessage(scriptError, "https://orders.example/app.js", 1, ConsoleMessage.MessageLevel.ERROR))
        assertEquals(View.GONE, webView.visibility)
        assertEquals(View.VISIBLE, fallback.visibility)
        assertEquals(EndOfLifeActivity.staticFallbackContent, fallback.text.toString())

        // Both link overloads open the link outside through ACTION_VIEW and keep the WebView put.
        val client = shadowOf(webView).webViewClient
        // The String overload returns true, so the WebView does not load the link itself, and
        // starts an ACTION_VIEW intent with the URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://orders.example/more"))
        var opened = shadowOf(eol).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://orders.example/more"), opened.data)

        // A minimal request. Only getUrl matters to the client, and the rest return plain fixed
        // values.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://vendor.example/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(client.shouldOverrideUrlLoading(webView, request))
        opened = shadowOf(eol).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://vendor.example/"), opened.data)

        // A link that no installed app opens leaves the page in place.
        shadowOf(eol.application).checkActivities(true)
        // Still returns true with no handler: the exception does not escape the client, or the
        // test would fail here.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+420123456789"))
        // Delegation to the earlier request overrides only getUrl.
        assertTrue(client.shouldOverrideUrlLoading(webView, object : WebResourceRequest by request {
            override fun getUrl() = Uri.parse("mailto:shop@orders.example")
        }))
        // After the unhandled links the activity is not finishing, so the end-of-life page stays
        // open.
        assertFalse(eol.isFinishing)
    }
}
