package com.lanreno.orders.terminal.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Registered by SqsService while it runs; every connectivity change rechecks the connection and
 * clears the SQS error count, which drives the online/offline banner.
 */
class ConnectionModeChangedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        ConnectivityManager.connectionChanged()
    }

    companion object {
        /**
         * The connectivity broadcast is sticky, so a newly registered receiver is called right
         * away with the current state.
         */
        @Suppress("DEPRECATION")
        fun createIntentFilter(): IntentFilter = IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
    }
}
