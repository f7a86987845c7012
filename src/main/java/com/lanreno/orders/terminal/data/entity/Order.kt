/*
 * Holds one restaurant order and lets Android pass it between components as a Parcel.
 * writeToParcel writes the fields in a fixed order, and CREATOR rebuilds the order through the
 * private constructor, which reads them back in that same order, so the two must always change
 * together. Each nullable nested object is preceded by an int flag that says whether it follows.
 */
package com.lanreno.orders.terminal.data.entity

import android.os.Parcel
import android.os.Parcelable
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import java.math.BigDecimal
import java.util.Date

data class Order(
    val id: String,
    val restaurantId: String,
    val totalPrice: BigDecimal,
    val type: OrderType,
    val created: Date,
    val note: String? = null,
    val pickup: Date? = null,
    var status: OrderStatus = OrderStatus.NEW,
    val tableId: String? = null,
    val tableName: String? = null,
    val customer: Customer,
    val deliveryAddress: Address? = null,
    val onlinePaymentInfo: OnlinePaymentInfo? = null
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them, so a mismatch would shift
     * every later read. The !! reads rely on id, restaurantId, type and status being non-null
     * properties.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readSerializable() as BigDecimal,
        OrderType.valueOf(parcel.readString()!!),
        parcel.readSerializable() as Date,
        parcel.readString(),
        parcel.readSerializable() as Date?,
        OrderStatus.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        Customer.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() != 0) Address.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) OnlinePaymentInfo.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(restaurantId)
        parcel.writeSerializable(totalPrice)
        // Enums are written by name, and valueOf on read throws if the name is not a constant of
        // OrderType.
        parcel.writeString(type.name)
        parcel.writeSerializable(created)
        parcel.writeString(note)
        parcel.writeSerializable(pickup)
        parcel.writeString(status.name)
        parcel.writeString(tableId)
        parcel.writeString(tableName)
        // Customer has no presence flag because the property is non-null, so the reader calls
        // Customer.CREATOR directly.
        customer.writeToParcel(parcel, 0)
        // Writes 1 followed by the address, or 0 on its own, so the reader's readInt decides
        // whether an Address follows.
        if (deliveryAddress != null) {
            parcel.writeInt(1)
            deliveryAddress.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (onlinePaymentInfo != null) {
            parcel.writeInt(1)
            onlinePaymentInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a Parcelable's creator by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(parcel)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}
