/*
 * Builds a random sample order and its items so the app can run without real data. createMockOrder
 * chooses the order type, one or two products and a customer. It adds the item prices into the
 * order total and returns the order paired with its items, all sharing one generated order ID.
 */
package com.lanreno.orders.terminal.helper

import com.lanreno.orders.terminal.data.entity.Address
import com.lanreno.orders.terminal.data.entity.Customer
import com.lanreno.orders.terminal.data.entity.Order
import com.lanreno.orders.terminal.data.entity.OrderItem
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import java.math.BigDecimal
import java.util.Date
import java.util.UUID
import kotlin.collections.random
import kotlin.random.Random
import kotlin.random.nextInt
import kotlin.ranges.IntRange

object MockHelper {
    /**
     * The order is always NEW, uses the fixed restaurant code and has created and pickup both set
     * to the current time; only a DELIVERY order gets an address.
     */
    fun createMockOrder(): Pair<Order, List<OrderItem>> {
        val orderId = UUID.randomUUID().toString()
        val code = "12345"
        val type = if (Random.nextBoolean()) OrderType.DELIVERY else OrderType.PICKUP
        val address =
            if (type == OrderType.DELIVERY) Address("Brno", "Ukázková 1", "600 00") else null

        val items = ArrayList<OrderItem>()
        var totalPrice = BigDecimal.ZERO
        // The upper bound is exclusive, so each order has one or two items, and the same product
        // can be drawn twice.
        repeat(Random.nextInt(1, 3)) {
            val def = products.random()
            // qtyRange is inclusive, so the default gives a quantity of 1 to 3; the line price is
            // unit price times quantity, e.g. 89.00 × 2 = 178.00.
            val quantity = Random.nextInt(def.qtyRange).toBigDecimal()
            val item =
                OrderItem(
                    UUID.randomUUID().toString(),
                    def.name,
                    def.unitPrice * quantity,
                    quantity,
                    def.descriptions.random(),
                    orderId,
                )
            item.orderId = orderId
            items.add(item)
            // The running sum becomes the order total, so it always equals the sum of the returned
            // item prices.
            totalPrice += item.price
        }

        val order =
            Order(
                id = orderId,
                restaurantId = code,
                totalPrice = totalPrice,
                type = type,
                created = Date(),
                pickup = Date(),
                status = OrderStatus.NEW,
                customer = customers.random(),
                deliveryAddress = address,
            )
        return order to items
    }

    private val customers =
        listOf(
            Customer("jana@customer.example", "Jana Nováková", "+420 000 000 000"),
            Customer("", "Jsem zákazník a nemám e-mail", "+420 000 000 000"),
        )

    private val products =
        listOf(
            ProductDef("Pizza Margherita", setOf(null, "* kukuřice navíc", "* slanina navíc"), BigDecimal("89.00")),
            ProductDef("Smažený telecí řízek", setOf("* s bramborem", "* s bramborovým salátem", "* jako od maminky"), BigDecimal("129.00")),
            ProductDef("Svíčková na smetaně", setOf(null, null, "+ 2 houskové knedlíky"), BigDecimal("119.00")),
            ProductDef("Fresh pomerančový 300 ml", setOf(null), BigDecimal("39.00")),
            ProductDef("Zmrzlinový pohár", setOf(null, "s třešničkou"), BigDecimal("39.00")),
        )

    /**
     * Template for one product: each item draws one entry from descriptions, and a null entry
     * leaves that item without a description.
     */
    data class ProductDef(
        val name: String,
        val descriptions: Set<String?>,
        val unitPrice: BigDecimal,
        val qtyRange: IntRange = 1..3,
    )
}
