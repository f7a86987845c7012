package com.lanreno.orders.terminal.data.serializer

import com.lanreno.orders.terminal.data.obj.OrderDeliveryRequest
import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PrimitiveDescriptor
import kotlinx.serialization.PrimitiveKind
import kotlinx.serialization.SerialDescriptor

/**
 * The type is written as its numeric id, not its name. Decoding maps the id back through
 * Type.from, so the ids must stay stable for stored data.
 */
object OrderDeliveryRequestTypeSerializer : KSerializer<OrderDeliveryRequest.Type> {
    override val descriptor: SerialDescriptor =
            PrimitiveDescriptor("RequestTypeAsInt", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): OrderDeliveryRequest.Type = OrderDeliveryRequest.Type.from(decoder.decodeInt());

    override fun serialize(encoder: Encoder, value: OrderDeliveryRequest.Type) = encoder.encodeInt(value.id)
}
