/*
 * Bundles an order with its items for saving through orderDao or passing as a Parcelable. The
 * parcel holds the order's fields, then an item count, then each item, and createFromParcel reads
 * them back in that same sequence.
 */
package com.lanreno.orders.terminal.data.obj

import android.os.Parcel
import android.os.Parcelable
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.data.entity.Order
import com.lanreno.orders.terminal.data.entity.OrderItem
import com.lanreno.orders.terminal.util.orderDao

data class CompleteOrder(
    val order: Order,
    val orderItems: List<OrderItem>,
) : Parcelable {

    fun save() {
        orderDao.apply {
            insert(order)
            insert(*orderItems.toTypedArray())
        }
        // The stored restaurant id is filled only while it is blank; once set, later saves keep it
        // unchanged.
        if (Preferences.restaurantId.isBlank())
            Preferences.restaurantId = order.restaurantId
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        order.writeToParcel(dest, 0)
        // The count tells createFromParcel how many items to read back.
        dest.writeInt(orderItems.size)
        orderItems.forEach { dest.writeParcelable(it, flags) }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CompleteOrder> = object : Parcelable.Creator<CompleteOrder> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel) = CompleteOrder(
                Order.CREATOR.createFromParcel(parcel),
                (0 until parcel.readInt()).map {
                    // Items are loaded with this class's classloader to match the writeParcelable
                    // calls above.
                    parcel.readParcelable<OrderItem>(CompleteOrder::class.java.classLoader)
                } as List<OrderItem>
            )

            override fun newArray(size: Int) = arrayOfNulls<CompleteOrder>(size)
        }
    }
}
