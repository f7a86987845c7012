/*
 * Reads the branch and cloud ids from another app's global preferences content provider. Each read
 * first checks that this app is installed, then queries every row of the provider, scans for the
 * row whose key column matches, and reads that row's value column. It returns 0, or the default
 * for strings, when the app is absent, no row matches or any exception is thrown.
 */
package com.lanreno.orders.terminal.helper

import android.database.Cursor
import android.net.Uri
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.util.appContext
import com.lanreno.orders.terminal.util.isTouchPoInstalled

object ExternalPreferencesHelper {
    private const val PREF_CLOUD_ID = "syncCloudAccountPref"
    private const val PREF_BRANCH_ID = "syncUniquePOSPref"

    object PreferencesContentProviderInfo {
        private const val NAME = "preferences"
        private val AUTHORITY: String
            get() = "com.touchpo" + (if (Preferences.useTestEnvironment) ".test" else "") + ".provider.global.preferences"
        /**
         * The authority, including the test suffix, is evaluated once when this object is first
         * used, so later changes to Preferences.useTestEnvironment do not change the URI.
         */
        val CONTENT_URI = Uri.parse("content://$AUTHORITY/$NAME")
    }

    private val PREF_UNIQUE_POS_ID = "syncUniquePOSPref"

    val currentBranchId: Long
        get() = getValueLong(PREF_BRANCH_ID)

    val cloudId: Long
        get() = getValueLong(PREF_CLOUD_ID)

    /**
     * Returns the cursor still open and positioned on the matching row, and the caller must close
     * it. When no row matches, the cursor is closed here and null is returned.
     */
    private fun getCursor(key: String): Cursor? {
        val c = appContext.contentResolver.query(PreferencesContentProviderInfo.CONTENT_URI, null, null, null, null)

        if (c != null && c.moveToFirst() && !c.isAfterLast) {
            while (c.isAfterLast.not()) {
                val nKey = c.getString(c.getColumnIndex("key"))
                if (nKey == key) {
                    return c
                }
                c.moveToNext()
            }
        }
        c?.close()
        return null
    }

    private fun getValueBoolean(key: String): Boolean {
        return getValueString(key).equals("true", true)
    }

    private fun getValueLong(key: String): Long {
        if (!isTouchPoInstalled()) {
            return 0
        }
        var c: Cursor? = null
        try {
            c = getCursor(key)
            if (c != null) {
                return c.getLong(c.getColumnIndex("value"))
            }
        } catch (ignored: Exception) {
        } finally {
            // Closes the cursor from getCursor on the success, miss and exception paths alike.
            c?.close()
        }
        return 0
    }

    private fun getValueString(key: String, default: String = ""): String {
        if (!isTouchPoInstalled()) {
            return default
        }
        var c: Cursor? = null
        try {
            c = getCursor(key)
            if (c != null) {
                return c.getString(c.getColumnIndex("value")) ?: default
            }
        } catch (ignored: Exception) {
        } finally {
            c?.close()
        }
        return default
    }
}
