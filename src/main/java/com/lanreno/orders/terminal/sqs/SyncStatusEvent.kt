/*
 * Pairs a sync status with an optional exception; error() builds the SYNC_STATUS_ERROR event for a
 * failure.
 */
package com.lanreno.orders.terminal.sqs

class SyncStatusEvent @JvmOverloads constructor(val status: SyncProgressStatus, val exception: Exception? = null) {

    companion object {

        fun error(e: Exception) = SyncStatusEvent(SyncProgressStatus.SYNC_STATUS_ERROR, e)

    }

}
