/*
 * Builds endpoint URLs from Preferences on every read, so changes to the environment path or test
 * flag apply immediately.
 */
package com.lanreno.orders.terminal.util

import com.lanreno.orders.terminal.Preferences

object Urls {

    private const val BUCKET_DATA_URL = "https://terminal-updates"
    private const val API_BASE_URL = "https://api.terminal.example/"

    private val apiBase: String
        get() = "$API_BASE_URL${Preferences.environmentUrlPath}"

    val notifyOrder: String
        get() = "$apiBase/order-confirm"

    val reportCustomer: String
        get() = "$apiBase/web/support?type=reportCustomer"

    val versionCheck: String
        get() {
            // With the test flag on, the host becomes "terminal-updates-test.files.example".
            return "$BUCKET_DATA_URL${if (Preferences.useTestEnvironment) "-test" else ""}.files.example/terminalUpdate.json"
        }
}
