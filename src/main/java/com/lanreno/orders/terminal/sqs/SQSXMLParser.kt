package com.lanreno.orders.terminal.sqs

import android.util.Xml
import java.io.IOException
import java.io.InputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import timber.log.Timber

/**
 * Reads the XML reply of an SQS ReceiveMessage call:
 * ReceiveMessageResponse / ReceiveMessageResult / Message, each Message holding MessageId,
 * ReceiptHandle, Body and MessageAttribute (Name, Value / StringValue) elements.
 */
class SQSXMLParser {

    /**
     * One received message. The body is a JSON array of rows (a single JSON object is read as one
     * row); the table the rows belong to comes from the [ATTRIBUTE_TABLE] message attribute and
     * is null for a plain message.
     */
    class SQSMessage {
        @JvmField
        var messageId: String? = null

        @JvmField
        var receiptHandle: String? = null

        @JvmField
        var tableName: String? = null

        @JvmField
        var body: List<JSONObject> = emptyList()

        override fun toString(): String = "SQSMessage(messageId=$messageId, tableName=$tableName, body=$body)"

        /**
         * Sent by its name as the "type" message attribute of an outgoing message.
         */
        enum class MessageType {
            KEEP_ALIVE,
        }
    }

    /**
     * Returns the messages in document order; an empty reply gives an empty list.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parse(inputStream: InputStream): List<SQSMessage> {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(inputStream, null)
        val messages = ArrayList<SQSMessage>()
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Message elements only occur inside ReceiveMessageResult, so they are picked out at
            // any depth.
            if (eventType == XmlPullParser.START_TAG && parser.name == TAG_MESSAGE) {
                messages.add(readMessage(parser))
            }
            eventType = parser.next()
        }
        return messages
    }

    private fun readMessage(parser: XmlPullParser): SQSMessage {
        val message = SQSMessage()
        var bodyText: String? = null
        val attributes = HashMap<String, String>()
        forEachChild(parser) {
            when (parser.name) {
                TAG_MESSAGE_ID -> message.messageId = parser.nextText()
                TAG_RECEIPT_HANDLE -> message.receiptHandle = parser.nextText()
                TAG_BODY -> bodyText = parser.nextText()
                TAG_MESSAGE_ATTRIBUTE -> readMessageAttribute(parser)?.let { attributes[it.first] = it.second }
                // MD5OfBody, the system Attribute elements and anything else are not used.
                else -> skip(parser)
            }
        }
        message.tableName = attributes[ATTRIBUTE_TABLE]
        message.body = readBody(bodyText, message.messageId)
        return message
    }

    private fun readMessageAttribute(parser: XmlPullParser): Pair<String, String>? {
        var name: String? = null
        var value: String? = null
        forEachChild(parser) {
            when (parser.name) {
                TAG_NAME -> name = parser.nextText()
                TAG_VALUE -> forEachChild(parser) {
                    // Number attributes are sent as text too, so StringValue covers both.
                    if (parser.name == TAG_STRING_VALUE) value = parser.nextText() else skip(parser)
                }
                else -> skip(parser)
            }
        }
        val n = name ?: return null
        val v = value ?: return null
        return n to v
    }

    /**
     * A body that is not JSON is logged and read as no rows, so the rest of the batch is still
     * applied and deleted.
     */
    private fun readBody(bodyText: String?, messageId: String?): List<JSONObject> {
        val text = bodyText?.trim().orEmpty()
        if (text.isEmpty()) return emptyList()
        return try {
            if (text.startsWith("[")) {
                val array = JSONArray(text)
                (0 until array.length()).map { array.getJSONObject(it) }
            } else {
                listOf(JSONObject(text))
            }
        } catch (e: JSONException) {
            Timber.e(e, "Message %s has a body that is not JSON.", messageId)
            emptyList()
        }
    }

    /**
     * Calls [block] at the start tag of each direct child of the current element; [block] must
     * consume the child up to its end tag. Returns at the current element's end tag.
     */
    private inline fun forEachChild(parser: XmlPullParser, block: () -> Unit) {
        val depth = parser.depth
        var eventType = parser.next()
        while (!(eventType == XmlPullParser.END_TAG && parser.depth == depth) && eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) block()
            eventType = parser.next()
        }
    }

    private fun skip(parser: XmlPullParser) {
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_DOCUMENT -> return
            }
        }
    }

    companion object {
        const val ATTRIBUTE_TABLE = "table"

        private const val TAG_MESSAGE = "Message"
        private const val TAG_MESSAGE_ID = "MessageId"
        private const val TAG_RECEIPT_HANDLE = "ReceiptHandle"
        private const val TAG_BODY = "Body"
        private const val TAG_MESSAGE_ATTRIBUTE = "MessageAttribute"
        private const val TAG_NAME = "Name"
        private const val TAG_VALUE = "Value"
        private const val TAG_STRING_VALUE = "StringValue"
    }
}
