/*
 * Handles install-referrer broadcasts by decoding the referrer extra into key-value pairs and
 * logging them with the auth_code value, or "empty" when it is absent. Any parse error is caught
 * and logged, so onReceive does not throw.
 */
package com.lanreno.orders.terminal.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class InstallReferrerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent makes intent?.action null, so it returns here too.
        if (intent?.action != "com.android.vending.INSTALL_REFERRER") {
            return
        }
        try {
            // A missing extra becomes an empty string; split gives one empty pair with no '=', so
            // the map comes back empty.
            val referrer = intent.getStringExtra("referrer") ?: ""
            val params = parseReferrer(referrer)

            Log.w("REFERRER", "Referrer = $params")
            Log.w("REFERRER", "Auth code = ${params?.get("auth_code") ?: "empty"}")
        } catch (e: Exception) {
            Log.w("REFERRER", "Cannot parse referrer.", e)
        }
    }
    /**
     * Only the first '=' splits a pair, so values may contain '='; a pair without '=' is skipped. A
     * repeated key keeps its latest value, in first-insertion order.
     */
    @Throws(UnsupportedEncodingException::class)
    fun parseReferrer(query: String): Map<String, String> {
        val params: MutableMap<String, String> = LinkedHashMap()
        // The whole query is decoded before splitting, so an encoded %26 or %3D inside a value
        // becomes a real separator.
        val decodedString = URLDecoder.decode(query, "UTF-8")
        val pairs = decodedString.split("&")
        for (pair in pairs) {
            val pos = pair.indexOf("=")
            if (pos < 0) continue
            val key = pair.substring(0, pos)
            val value = pair.substring(pos + 1)
            params[key] = value
        }
        return params
    }
}
