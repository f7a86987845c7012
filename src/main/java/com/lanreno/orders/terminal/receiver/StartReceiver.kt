/*
 * Calls SqsService.invalidatePollingSettings on every broadcast it receives, with no check of the
 * intent's action.
 */
package com.lanreno.orders.terminal.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lanreno.orders.terminal.sqs.SqsService

class StartReceiver : BroadcastReceiver() {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context?, intent: Intent?) {
        SqsService.invalidatePollingSettings()
    }
}
