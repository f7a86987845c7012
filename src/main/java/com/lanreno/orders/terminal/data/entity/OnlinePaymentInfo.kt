/*
 * Holds an order's online payment details and writes them to a Parcel in a fixed field order,
 * which Creator must read back in the same order.
 */
package com.lanreno.orders.terminal.data.entity

import android.os.Parcel
import android.os.Parcelable
import com.lanreno.orders.terminal.data.enumerate.OnlinePaymentStatus
import kotlinx.serialization.Serializable

@Serializable
data class OnlinePaymentInfo(
    val onlinePayment: Boolean,
    val onlinePaymentStatus: OnlinePaymentStatus,
    val onlinePaymentPayuId: String?,
    val onlinePaymentProvider: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean travels as an Int, and any nonzero value reads back as true.
        parcel.writeInt(if (onlinePayment) 1 else 0)
        // The status is stored by constant name, so valueOf throws if the name no longer exists.
        parcel.writeString(onlinePaymentStatus.name)
        // onlinePaymentPayuId is the only field that may be null.
        parcel.writeString(onlinePaymentPayuId)
        parcel.writeString(onlinePaymentProvider)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<OnlinePaymentInfo> {
        override fun createFromParcel(parcel: Parcel): OnlinePaymentInfo {
            return OnlinePaymentInfo(
                parcel.readInt() != 0,
                OnlinePaymentStatus.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<OnlinePaymentInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Android finds this static CREATOR field by name when it rebuilds instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OnlinePaymentInfo> = Creator()
    }
}
