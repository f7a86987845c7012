/*
 * Builds queue URLs and keep-alive payloads, turns incoming queue text into entities and saves
 * them, and posts outgoing messages to a queue as HTTP form requests. Incoming text is decoded by
 * parse with a serializer looked up by table name; handle then saves orders that pass the payment
 * check, while handleMessage stores a Message. For outgoing data, postAliveIfNeeded throttles
 * keep-alives using Preferences.lastKeepAliveSentMillis, which postData updates only after a 200
 * response. Queue names depend on Preferences.authCode and are recomputed on every read.
 */
package com.lanreno.orders.terminal.util

import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.widget.Toast
import com.bugsnag.android.Bugsnag
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.data.entity.Message
import com.lanreno.orders.terminal.data.entity.SqsEntity
import com.lanreno.orders.terminal.data.enumerate.OnlinePaymentStatus
import com.lanreno.orders.terminal.data.obj.KeepAliveRequest
import com.lanreno.orders.terminal.data.obj.OrderDto
import com.lanreno.orders.terminal.sqs.SQSPutMessage
import com.lanreno.orders.terminal.sqs.SQSXMLParser.SQSMessage.MessageType
import com.lanreno.orders.terminal.ui.endoflife.EndOfLifeHelper
import java.net.SocketTimeoutException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import timber.log.Timber

private const val BASE_QUEUE_URL = "https://sqs.eu-west-1.amazonaws.com/YOUR_AWS_ACCOUNT_ID"

private const val QUEUE_POLL_NAME_PREFIX = "dotykacka_delivery_app"

private const val QUEUE_KEEP_ALIVE_NAME = "dotykacka_delivery_prod_keep_alive"

val queueKeepAliveUrl: String
    get() = "$BASE_QUEUE_URL/$QUEUE_KEEP_ALIVE_NAME"

/**
 * Getter, so each read re-encodes a one-element JSON array holding a default KeepAliveRequest.
 */
val keepAliveJson: String
    get() = json.encodeToString(ListSerializer(KeepAliveRequest.serializer()), listOf(KeepAliveRequest()))

val keepAliveMessage: SQSPutMessage
    get() = SQSPutMessage(MessageType.KEEP_ALIVE).also {
        // The encoded string is parsed back into a JSONArray because postData sends
        // rows.toString() as the message body.
        it.rows = JSONArray(keepAliveJson)
    }

// Per-terminal queue, named after a hash of the auth code
val queueName: String get() {
    // substring throws if the hash text has fewer than 25 characters.
    return "${QUEUE_POLL_NAME_PREFIX}_${sha256Hex(Preferences.authCode).substring(0, 25)}"
}

val queuePollUrl: String get() {
    return "$BASE_QUEUE_URL/$queueName"
}

/**
 * Only OrderDto is registered, so any other table name makes getValue below throw
 * NoSuchElementException.
 */
val tableNamesToSerializers: Map<String, KSerializer<out SqsEntity>> =
    mapOf(OrderDto.SQS_TABLE_NAME to OrderDto.serializer())

@Suppress("UNCHECKED_CAST")
fun <T : SqsEntity> getSerializerForTableNameOrThrow(tableName: String): KSerializer<T> {
    // The cast is not checked at runtime, so the T the caller picks must match the entity type
    // registered for that table.
    return tableNamesToSerializers.getValue(tableName) as KSerializer<T>
}

fun <T : SqsEntity> handle(message: String, serializer: KSerializer<T>) {
    val parsed = parse(message, serializer)

    // Only orders are saved; other entity types are parsed and logged only.
    if (parsed is OrderDto) {
        val order = parsed.toCompleteOrder()
        // An order with no payment info is saved, but one whose online payment is present and not
        // CAPTURED is reported and dropped.
        if (order.order.onlinePaymentInfo != null && order.order.onlinePaymentInfo?.onlinePaymentStatus != OnlinePaymentStatus.CAPTURED) {
            Bugsnag.notify(IllegalStateException("Arrived order with invalid state: ${order.order.onlinePaymentInfo?.onlinePaymentStatus}"))
            return
        }
        order.save()
    }

    Timber.v("Handled item [%s]", parsed)
}

fun handleMessage(body: String) {
    val parsedMessage = parse(body, Message.serializer())
    messageDao.save(parsedMessage)

    Timber.v("Handled message [%s]", parsedMessage)
}

/**
 * Decoding exceptions are not caught here and reach the caller.
 */
fun <T : SqsEntity> parse(message: String, serializer: KSerializer<T>): T {
    return json.decodeFromString(serializer, message)
}

val mainThreadHandler = Handler(Looper.getMainLooper())

fun postAliveIfNeeded() {
    val now = System.currentTimeMillis()
    // 5 minutes is 300000 ms; if the last send was at 1000000 and now is 1200000, the gap of
    // 200000 skips sending, and failed sends never move the timestamp, so the next call retries.
    if (now - Preferences.lastKeepAliveSentMillis < 5 * DateUtils.MINUTE_IN_MILLIS) {
        Timber.v("No need to send KEEP_ALIVE yet. Last KEEP_ALIVE: %d.", Preferences.lastKeepAliveSentMillis)
    } else {
        Timber.v("Posting I'm alive!")
        val result = postData(keepAliveMessage, okHttpClient, queueKeepAliveUrl)

        if (Preferences.showDebugMessages) {
            // Toasts must be created on the main thread, and this function blocks on network I/O,
            // so it runs elsewhere and posts the toast.
            mainThreadHandler.post {
                Toast.makeText(appContext, "KEEP_ALIVE sent. RESULT: $result", Toast.LENGTH_SHORT).show()
            }
        }
    }
}

fun postData(
    putMessage: SQSPutMessage,
    client: OkHttpClient,
    queueUrl: String
): Boolean {
    val type = putMessage.messageType
    val table = putMessage.tableName
    val rows = putMessage.rows

    // At end of life nothing is sent, yet true is returned, so callers see success.
    if (EndOfLifeHelper.isEndOfLife()) {
        return true
    }

    val requestBuilder: Request.Builder = Request.Builder().url(queueUrl)

    return try {
        val formBodyBuilder = FormBody.Builder().apply {
            add("Action", "SendMessageBatch")
            add("SendMessageBatchRequestEntry.1.Id", "msg1")
            add("SendMessageBatchRequestEntry.1.MessageBody", rows.toString())
            // Adds the message type as String attribute 1 of entry 1.
            addAttribute(1, 1, "type", type.toString())
            add("Version", "2012-11-05")
        }
        requestBuilder.method("POST", formBodyBuilder.build())
        val request = requestBuilder.build()
        val response = client.newCall(request).execute()
        val responseStatusCode = response.code
        try {
            // Only an exact 200 counts as success; any other code returns false.
            val result = responseStatusCode == 200
            if (!result) {
                Timber.e("Posting Data to Cloud failed with status code %d", responseStatusCode)
                val responseBody = response.body?.string()
                Timber.d("Response body: %s", responseBody)
            } else {
                Timber.d("SQS Data post complete table: %s", table)
                if (type == MessageType.KEEP_ALIVE) {
                    Preferences.lastKeepAliveSentMillis = System.currentTimeMillis()
                }
            }
            result
        } finally {
            // Closing in finally frees the connection whether or not the body was read.
            response.body?.close()
        }
    } catch (e: Exception) {
        // Any exception yields false; timeouts are just not logged.
        if (e !is SocketTimeoutException) {
            Timber.e(e, "Posting data exception")
        }

        false
    }
}

/**
 * Long values travel as their decimal string with the SQS "Number" data type.
 */
fun FormBody.Builder.addAttribute(pos: Int, attributeId: Int, name: String, value: Long): FormBody.Builder {
    return addAttribute(pos, attributeId, name, value.toString(), "Number")
}

fun FormBody.Builder.addAttribute(pos: Int, attributeId: Int, name: String, value: String): FormBody.Builder {
    return addAttribute(pos, attributeId, name, value, "String")
}

fun FormBody.Builder.addAttribute(
    pos: Int,
    attributeId: Int,
    name: String,
    value: String,
    dataType: String
): FormBody.Builder {
    return apply {
        // For pos 1 and attributeId 1 the keys start
        // "SendMessageBatchRequestEntry.1.MessageAttribute.1.".
        add("SendMessageBatchRequestEntry.$pos.MessageAttribute.$attributeId.Name", name)
        add("SendMessageBatchRequestEntry.$pos.MessageAttribute.$attributeId.Value.StringValue", value)
        add("SendMessageBatchRequestEntry.$pos.MessageAttribute.$attributeId.Value.DataType", dataType)
    }
}
