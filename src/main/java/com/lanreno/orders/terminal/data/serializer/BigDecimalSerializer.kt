/*
 * Serializes BigDecimal values as JSON strings rather than numbers, so no precision is lost to
 * floating-point parsing.
 */
package com.lanreno.orders.terminal.data.serializer

import java.math.BigDecimal
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor

object BigDecimalSerializer : KSerializer<BigDecimal> {
    override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("BigDecimalAsString", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder) = BigDecimal(decoder.decodeString())

    /**
     * toPlainString avoids exponent notation, e.g. 1E+3 is written as "1000".
     */
    override fun serialize(encoder: Encoder, value: BigDecimal) = encoder.encodeString(value.toPlainString())
}
