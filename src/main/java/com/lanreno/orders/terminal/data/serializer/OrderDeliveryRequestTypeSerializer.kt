/*
 * Encodes OrderDeliveryRequest.Type as its integer id and maps an integer back to a type through
 * Type.from.
 */
package com.lanreno.orders.terminal.data.serializer

import com.lanreno.orders.terminal.data.obj.OrderDeliveryRequest
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor

object OrderDeliveryRequestTypeSerializer : KSerializer<OrderDeliveryRequest.Type> {
    /**
     * The INT kind matches the encodeInt and decodeInt calls below.
     */
    override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("RequestTypeAsInt", PrimitiveKind.INT)

    /**
     * What an unknown number yields depends entirely on Type.from.
     */
    override fun deserialize(decoder: Decoder): OrderDeliveryRequest.Type = OrderDeliveryRequest.Type.from(decoder.decodeInt());

    /**
     * Round trips hold only while Type.from(value.id) returns value for each type.
     */
    override fun serialize(encoder: Encoder, value: OrderDeliveryRequest.Type) = encoder.encodeInt(value.id)
}
