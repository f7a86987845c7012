/*
 * Decodes an incoming order, converting price and timestamps through custom serializers, and turns
 * it into a CompleteOrder holding the local Order entity and its items. Conversion always starts
 * the order as NEW and flattens table info into its external id and name. Payment info is built
 * only when online payment is flagged. The nested TableInfo can also be written to and read from a
 * Parcel.
 */
package com.lanreno.orders.terminal.data.obj

import android.os.Parcel
import android.os.Parcelable
import com.lanreno.orders.terminal.data.entity.Address
import com.lanreno.orders.terminal.data.entity.Customer
import com.lanreno.orders.terminal.data.entity.OnlinePaymentInfo
import com.lanreno.orders.terminal.data.entity.Order
import com.lanreno.orders.terminal.data.entity.OrderItem
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.entity.SqsEntity
import com.lanreno.orders.terminal.data.enumerate.OnlinePaymentStatus
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.serializer.BigDecimalSerializer
import com.lanreno.orders.terminal.data.serializer.DateTimestampSerializer
import java.math.BigDecimal
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys createdTime, pickupTime and items map onto created, pickup and orderItems. The
 * payment strings are nullable but have no defaults, unlike note, pickup, table and address.
 */
@Serializable
data class OrderDto(
    val id: String,
    val restaurantId: String,
    @Serializable(with = BigDecimalSerializer::class)
    val totalPrice: BigDecimal,
    val type: OrderType,
    @SerialName("createdTime")
    @Serializable(with = DateTimestampSerializer::class)
    val created: Date,
    val note: String? = null,
    @SerialName("pickupTime")
    @Serializable(with = DateTimestampSerializer::class)
    val pickup: Date? = null,

    val tableId: String? = null,
    val tableInfo: TableInfo? = null,
    val customer: Customer,
    val deliveryAddress: Address? = null,
    @SerialName("items")
    val orderItems: List<OrderItem>,
    val onlinePayment: Boolean,
    val onlinePaymentStatus: String?,
    val onlinePaymentPayuId: String?,
    val onlinePaymentProvider: String?
): SqsEntity {
    companion object {
        const val SQS_TABLE_NAME = "orders"
    }

    fun toCompleteOrder(): CompleteOrder {
        // A missing payment status falls back to PENDING's id before the lookup, and a missing
        // provider becomes an empty string.
        val order = Order(
            this.id,
            this.restaurantId,
            this.totalPrice,
            this.type,
            this.created,
            this.note,
            this.pickup,
            OrderStatus.NEW,
            this.tableInfo?.externalId,
            this.tableInfo?.name,
            this.customer,
            this.deliveryAddress,
            if (this.onlinePayment) OnlinePaymentInfo(this.onlinePayment, OnlinePaymentStatus.from(this.onlinePaymentStatus ?: OnlinePaymentStatus.PENDING.id), this.onlinePaymentPayuId, this.onlinePaymentProvider ?: "") else null
        )
        // Mutates the DTO's own items in place and returns that same list, so the items now carry
        // this order's id.
        this.orderItems.forEach { oi -> oi.orderId = this.id }
        return CompleteOrder(order, this.orderItems)
    }

   @Serializable
   data class TableInfo(val name: String?, val externalId: String? = null): Parcelable {
      /**
       * Writes name, then externalId; createFromParcel must read them back in this order.
       */
      override fun writeToParcel(parcel: Parcel, flags: Int) {
         parcel.writeString(name)
         parcel.writeString(externalId)
      }

      override fun describeContents(): Int {
         return 0
      }

      companion object {
         @JvmField
         val CREATOR = object : Parcelable.Creator<TableInfo> {
            // Either string may come back null, matching the nullable constructor parameters.
            override fun createFromParcel(parcel: Parcel): TableInfo {
               return TableInfo(
                  parcel.readString(),
                  parcel.readString()
               )
            }

            override fun newArray(size: Int): Array<TableInfo?> {
               return arrayOfNulls(size)
            }
         }
      }

   }
}
