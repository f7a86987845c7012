/*
 * Rejects a second click on the same view id within 850 ms. A rejected click keeps the old time,
 * so clicks at 1000, 1500 and 1900 ms give accept, reject, accept. Only ten ids are remembered,
 * and the least recently used one is dropped first.
 */
package com.lanreno.orders.terminal.helper

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.collection.LruCache
import timber.log.Timber

object DoubleClickHelper {
    private val clicksCache = LruCache<Int, Long>(10);
    const val DOUBLE_CLICK_MAX_DELAY = 850;

    fun checkClick(view: View) : Boolean {
        val currentTime = SystemClock.elapsedRealtime();
        synchronized(clicksCache) {
            val lastClickTime = clicksCache.get(view.id);
            if (lastClickTime == null || currentTime - lastClickTime > DOUBLE_CLICK_MAX_DELAY) {
                clicksCache.put(view.id, currentTime);
                return true
            } else {
                val clickText = if (view is TextView && view.text.isNotEmpty()) " [${view.text}]" else ""
                Timber.e("Double clicked!$clickText");
            }
            return false
        }
    }
}
