/*
 * Exception that keeps a queue name and sets no message of its own.
 */
package com.lanreno.orders.terminal.sqs

class QueueNotFoundException(private val queueName: String?) : Exception() {

    companion object {
        private const val serialVersionUID = -3557404237356060391L
    }
}
