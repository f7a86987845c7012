/*
 * Feeds a hand-written SQS ReceiveMessage XML reply through SQSXMLParser and checks the two
 * messages it returns, in the order they appear in the document. The first message has a JSON
 * array body and a "table" message attribute. The second has a single JSON object body and no
 * message attribute.
 */
package com.lanreno.orders.terminal.sqs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SQSXMLParserTest {

    /** A ReceiveMessage reply with an order-table message and a plain message. */
    @Test
    fun receiveMessageReplyWithTwoMessages() {
        // The reply also holds MD5OfBody, Attribute and ResponseMetadata elements that the asserts
        // never read. The parser has to step past them without failing and without mixing their
        // values into either message.
        val reply = """<?xml version="1.0"?>
            <ReceiveMessageResponse xmlns="http://queue.amazonaws.com/doc/2012-11-05/">
              <ReceiveMessageResult>
                <Message>
                  <MessageId>id-1</MessageId>
                  <ReceiptHandle>rh-1</ReceiptHandle>
                  <MD5OfBody>x</MD5OfBody>
                  <Body>[{"id":"o1"},{"id":"o2"}]</Body>
                  <Attribute><Name>SenderId</Name><Value>s</Value></Attribute>
                  <MessageAttribute><Name>table</Name><Value><StringValue>orders</StringValue><DataType>String</DataType></Value></MessageAttribute>
                </Message>
                <Message>
                  <MessageId>id-2</MessageId>
                  <ReceiptHandle>rh-2</ReceiptHandle>
                  <Body>{"message":"Hello","id":"m1","created":"2023-05-31T12:00:00+02:00"}</Body>
                </Message>
              </ReceiveMessageResult>
              <ResponseMetadata><RequestId>r</RequestId></ResponseMetadata>
            </ReceiveMessageResponse>"""

        // The results are taken by position, so "order" is whichever Message element comes first
        // in the reply.
        val (order, plain) = SQSXMLParser().parse(reply.byteInputStream())

        assertEquals(listOf("id-1", "rh-1", "orders"), listOf(order.messageId, order.receiptHandle, order.tableName))
        assertEquals(listOf("o1", "o2"), order.body.map { it.getString("id") })
        assertEquals(listOf("id-2", "rh-2"), listOf(plain.messageId, plain.receiptHandle))
        // A message without a "table" MessageAttribute gives a null tableName. A JSON object body
        // becomes a one-element list, which single() checks.
        assertNull(plain.tableName)
        assertEquals("Hello", plain.body.single().getString("message"))
    }
}
