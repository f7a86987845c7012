/*
 * Shows a web page in a WebView with JavaScript and DOM storage on, and sends every link the page
 * follows to an external app instead of loading it in place. A WebChromeClient watches console
 * output and, on one specific script error, hides the WebView and shows the built-in text in a
 * TextView. Both clients are set before the page load starts. The companion supplies the launch
 * Intent and the fallback text.
 */
package com.lanreno.orders.terminal.ui.endoflife

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.ui.common.activity.BaseActivity
import timber.log.Timber

class EndOfLifeActivity : AppCompatActivity(R.layout.activity_end_of_life) {

    companion object {
        /**
         * The BaseActivity serves only as the Context for this explicit Intent; the caller still
         * has to start it.
         */
        fun createIntent(baseActivity: BaseActivity): Intent {
            return Intent(baseActivity, EndOfLifeActivity::class.java)
        }

        /**
         * This text appears only after the console handler below switches to the fallback view. It
         * is a Kotlin string, not a resource, so it is not localized.
         */
        val staticFallbackContent = "Provoz objednávkového systému byl k 1. 6. 2023 ukončen\n\n" +
                "Když v době covidu kvůli karanténě musela zavřít většina provozoven, náš tým neváhal a během relativně krátké doby přišel s nástrojem, " +
                "který mnohým podnikatelům pomohl přežít krizi. Objednávkový systém Vyzvednisi se zrodil po 14 dnech (a nocích) intenzivní práce našich vývojářů, " +
                "za což jim patří obrovský dík. Kromě svého času a energie, dali do projektu především své \u2764\ufe0f. O to těžší tak bylo rozhodování o jeho budoucnosti. \n" +
                "\n" +
                "Aplikace však splnila svůj účel a přišel čas se rozloučit. Správa celého systému, jeho aktualizace a doplňování nových funkcí totiž vyžaduje zdroje jak lidské, tak finanční." +
                " Rozhodli jsme se proto k 1. 6. 2023 provoz objednávkového systému Vyzvednisi ukončit. "
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each step looks the WebView up again by id, and every lookup returns the same view from
        // the layout passed to the constructor.
        findViewById<WebView>(R.id.endOfLifeWebView).settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }

        findViewById<WebView>(R.id.endOfLifeWebView).webViewClient = object : WebViewClient() {
            // The String overload serves older API levels. Every link opens outside the app
            // through ACTION_VIEW, or nowhere when no app handles it. Returning true keeps the
            // WebView from loading it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Timber.w(e, "No app opens the link.")
                }
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                // Same handling as the String overload, but the URL comes from the request.
                val intent = Intent(Intent.ACTION_VIEW, request?.url)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Timber.w(e, "No app opens the link.")
                }
                return true
            }
        }

        findViewById<WebView>(R.id.endOfLifeWebView).webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                // Swap the web page for the static text when its script fails with this error
                if (consoleMessage?.message() == "Uncaught TypeError: Cannot supply flags when constructing one RegExp from another") {
                    // The screen swaps from the WebView to the TextView, and the text is set again
                    // each time the error is logged.
                    findViewById<WebView>(R.id.endOfLifeWebView).visibility = View.GONE
                    findViewById<TextView>(R.id.endOfLifeWebViewFallback).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.endOfLifeWebViewFallback).text = staticFallbackContent
                }
                // The base result is passed through, so the message is still handled as it would
                // be without this override.
                return super.onConsoleMessage(consoleMessage)
            }
        }

        // The page loads last, so both clients are already in place when the first link or console
        // message arrives.
        findViewById<WebView>(R.id.endOfLifeWebView).loadUrl("https://orders.example")
    }

}
