package com.lanreno.orders.terminal.data.serializer

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor

object DateIso8601Serializer : KSerializer<Date> {
    /**
     * The XXX pattern reads and writes offsets such as +02:00 or Z. A new formatter on every read,
     * as SimpleDateFormat is not thread safe and requests are serialized on many threads.
     */
    private val format get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)

    override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("AsISO8601", PrimitiveKind.STRING)

    /**
     * Malformed text makes parse throw ParseException. The current time is used only when parse
     * returns null.
     */
    override fun deserialize(decoder: Decoder) = format.parse(decoder.decodeString()) ?: Date()

    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeString(format.format(value))
}
