/*
 * Turns a stored order (a CompleteOrder) into the serializable request sent to the POS side. The
 * nested types copy the order's customer, address, items and payment; custom serializers set the
 * wire form of dates, BigDecimal values and the order type. The companion `from` reads the order,
 * builds each part, composes a single note string and assembles the request. Only this mapping
 * decides what reaches the note and payment fields.
 */
package com.lanreno.orders.terminal.data.obj

import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.IntEnum
import com.lanreno.orders.terminal.data.serializer.BigDecimalSerializer
import com.lanreno.orders.terminal.data.serializer.DateTimestampSerializer
import com.lanreno.orders.terminal.data.serializer.OrderDeliveryRequestTypeSerializer
import com.lanreno.orders.terminal.extensions.formatReadableDayAndTimeForLanrenoNote
import com.lanreno.orders.terminal.util.appContext
import com.lanreno.orders.terminal.util.sha256
import com.lanreno.orders.terminal.util.VERSION_LANRENO_ONLINE_PAYMENT_SUPPORT_VERSION
import com.lanreno.orders.terminal.util.touchPoVersion
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * The request payload; `note`, `tableId` and `payment` default to null, so callers other than
 * `from` may leave them out.
 */
@Serializable
data class OrderDeliveryRequest(
    val id: String,
    val customer: Customer,
    @Serializable(with = OrderDeliveryRequestTypeSerializer::class)
    val type: Type,
    val deliveryAddress: DeliveryAddress?,
    @Serializable(with = DateTimestampSerializer::class)
    val pickupTime: Date?,
    val items: List<Item>,
    val note: String? = null,
    val tableId: String? = null,
    val payment: Payment? = null,
) {

    // -----------------------------------------------------------------------------------------------------------------
    // Nested types
    // -----------------------------------------------------------------------------------------------------------------

    @Serializable
    enum class Type(override val id: Int) : IntEnum {
        /**
         * Wire ids 1 to 3 are matched by `from(id)`, so changing them changes which type a decoded
         * id maps to.
         */
        PICKUP(1),
        DELIVERY(2),
        EAT_IN(3),
        ;

        companion object {
            /**
             * An unknown id falls back to DELIVERY rather than failing: `from(7)` returns
             * DELIVERY.
             */
            fun from(id: Int): Type = values().find { it.id == id } ?: DELIVERY
            /**
             * The `when` has no else branch, so adding an OrderType constant stops compilation
             * until it is mapped here.
             */
            fun from(orderType: OrderType): Type = when (orderType) {
                OrderType.PICKUP -> PICKUP
                OrderType.DELIVERY -> DELIVERY
                OrderType.EAT_IN -> EAT_IN
            }
        }
    }

    /**
     * `from` never sets a blank email here; it converts blanks to null first.
     */
    @Serializable
    data class Customer(
        val name: String,
        val phone: String,
        val email: String? = null,
    )

    @Serializable
    data class DeliveryAddress(
        val street: String,
        val city: String,
        val zip: String,
    )

    /**
     * `from` fills only id, name, externalId, quantity and price; points, vatRate, tags and note
     * stay at their null defaults.
     */
    @Serializable
    data class Item(
        val id: String,
        val name: String,
        val externalId: String? = null,
        @Serializable(with = BigDecimalSerializer::class)
        val quantity: BigDecimal,
        @Serializable(with = BigDecimalSerializer::class)
        val price: BigDecimal,
        @Serializable(with = BigDecimalSerializer::class)
        val points: BigDecimal? = null,
        @Serializable(with = BigDecimalSerializer::class)
        val vatRate: BigDecimal? = null,
        val tags: List<String>? = null,
        val note: String? = null,
    )

    /**
     * Built only for orders with online payment info; see `from`.
     */
    @Serializable
    data class Payment(
        val provider: String,
        val merchantId: String,
        val payerId: String,
        val transactionCode: String,
    )

    // -----------------------------------------------------------------------------------------------------------------
    // Object
    // -----------------------------------------------------------------------------------------------------------------

    companion object {

        /**
         * Copies the order field by field. Items keep the order of `orderItems`, and each item's
         * amount becomes its quantity.
         */
        fun from(completeOrder: CompleteOrder): OrderDeliveryRequest {
            val order = completeOrder.order
            // A blank email such as "  " becomes null, and `payerId` below is hashed from this
            // cleaned value.
            val customer = Customer(
                name = order.customer.name,
                phone = order.customer.phone,
                email = order.customer.email.ifBlank { null },
            )
            val deliveryAddress =
                order.deliveryAddress?.let { DeliveryAddress(it.street, it.city, it.zip) }
            val items = ArrayList<Item>()
            completeOrder.orderItems.forEach { orderItem ->
                items.add(
                    Item(
                        id = orderItem.id,
                        name = orderItem.name,
                        externalId = orderItem.externalId,
                        quantity = orderItem.amount,
                        price = orderItem.price,
                    )
                )
            }

            // The note is a var because the paid-online line may be appended after the
            // type-specific text is chosen.
            var note = when (order.type) {
                // The pickup title is formatted with the pickup time; a null pickup, or a null
                // result from the formatter, inserts an empty string.
                OrderType.PICKUP -> appContext.getString(
                    R.string.order_list_title_pickup,
                    order.pickup?.let { time ->
                        Calendar.getInstance().also { it.time = time }
                            .formatReadableDayAndTimeForLanrenoNote()
                            .orEmpty()
                    }.orEmpty(),
                )

                OrderType.DELIVERY -> appContext.getString(R.string.order_list_title_delivery)
                // EAT_IN adds no title, so an eat-in order paid online gets a note that starts
                // with the newline added below.
                OrderType.EAT_IN -> ""
            }
            // Older TouchPo versions get the paid-online notice in the note
            if (order.onlinePaymentInfo != null && touchPoVersion < VERSION_LANRENO_ONLINE_PAYMENT_SUPPORT_VERSION) {
                // Appended on its own line after the type text.
                note += "\n${appContext.getString(R.string.order_paid_online)}"
            }

            // `merchantId` comes from the stored restaurant id, not from the order. A missing PayU
            // id becomes an empty transaction code.
            val payment: Payment? = order.onlinePaymentInfo?.let { orderOnlinePayment ->
                Payment(
                    provider = orderOnlinePayment.onlinePaymentProvider,
                    merchantId = Preferences.restaurantId,
                    payerId = sha256(customer.email.orEmpty()),
                    transactionCode = orderOnlinePayment.onlinePaymentPayuId.orEmpty(),
                )
            }

            // The note combines the customer's note (if it isn't blank) plus a newline, followed
            // by the composed text. For example, "No onions" on a delivery order gives "No
            // onions\n" followed by the delivery title; a blank customer note is dropped.
            return OrderDeliveryRequest(
                id = order.id,
                customer = customer,
                type = Type.from(order.type),
                deliveryAddress = deliveryAddress,
                pickupTime = order.pickup,
                items = items,
                note = (order.note?.takeIf { it.isNotBlank() }?.let { "$it\n" }.orEmpty()) + note,
                tableId = order.tableId,
                payment = payment,
            )
        }
    }
}
