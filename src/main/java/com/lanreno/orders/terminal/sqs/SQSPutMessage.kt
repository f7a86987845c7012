/*
 * Holds a fixed message type plus a settable table name and JSON rows, both null at first.
 */
package com.lanreno.orders.terminal.sqs

import com.lanreno.orders.terminal.sqs.SQSXMLParser.SQSMessage.MessageType
import org.json.JSONArray

class SQSPutMessage(val messageType: MessageType) {

    var tableName: String? = null
    var rows: JSONArray? = null

}
