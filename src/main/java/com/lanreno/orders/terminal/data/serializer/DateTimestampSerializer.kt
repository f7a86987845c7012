/*
 * Converts a Date to and from a string holding milliseconds since the epoch, with a fallback when
 * the text is not a number.
 */
package com.lanreno.orders.terminal.data.serializer

import java.util.Date
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor

object DateTimestampSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("AsTimestamp", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Date {
        // Empty or non-numeric text is not an error: "abc" gives null here and decodes to Date(0),
        // the epoch start.
        val value = decoder.decodeString().toLongOrNull()
        return if (value != null) {
            Date(value)
        } else {
            Date(0)
        }
    }

    /**
     * Writes the same millisecond form that deserialize reads, e.g. "1500" for Date(1500).
     */
    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeString(value.time.toString())
}
