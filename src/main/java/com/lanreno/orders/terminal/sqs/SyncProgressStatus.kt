package com.lanreno.orders.terminal.sqs

/**
 * Codes 0x01–0x04 number the idle and working states. The error code sets only the high bit, 0x80.
 */
enum class SyncProgressStatus(private val code: Int) {

    /**
     * Sqs is waiting for sync down
     */
    SYNC_STATUS_DOWNLOAD_IDLE(0x01),

    /**
     * Sqs is processing sync down
     */
    SYNC_STATUS_DOWNLOAD_WORKING(0x02),

    /**
     * Sqs is waiting for sync up
     */
    SYNC_STATUS_UPLOAD_IDLE(0x03),

    /**
     * Sqs is processing sync up
     */
    SYNC_STATUS_UPLOAD_WORKING(0x04),

    /**
     * Sqs sync failed
     */
    SYNC_STATUS_ERROR(0x80)

}
