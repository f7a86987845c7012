package com.lanreno.orders.terminal.data.entity

import android.os.Parcel
import android.os.Parcelable
import com.lanreno.orders.terminal.data.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * One line of an order; price is the line total (unit price times amount). orderId is not part of
 * the payload: it is set once the item's order is known.
 */
@Serializable
data class OrderItem(
    val id: String,
    val name: String,
    @Serializable(with = BigDecimalSerializer::class)
    val price: BigDecimal,
    @Serializable(with = BigDecimalSerializer::class)
    val amount: BigDecimal,
    val description: String? = null,
    val externalId: String? = null
) : Parcelable {
    var orderId: String = ""

    /**
     * Fields are written in the same order createFromParcel reads them, orderId last.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeSerializable(price)
        parcel.writeSerializable(amount)
        parcel.writeString(description)
        parcel.writeString(externalId)
        parcel.writeString(orderId)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<OrderItem> {
        override fun createFromParcel(parcel: Parcel): OrderItem {
            return OrderItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readSerializable() as BigDecimal,
                parcel.readSerializable() as BigDecimal,
                parcel.readString(),
                parcel.readString(),
            ).also { it.orderId = parcel.readString()!! }
        }

        override fun newArray(size: Int): Array<OrderItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderItem> = Creator()
    }
}
