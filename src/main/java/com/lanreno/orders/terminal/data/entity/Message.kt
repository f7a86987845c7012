package com.lanreno.orders.terminal.data.entity

import android.os.Parcel
import android.os.Parcelable
import com.lanreno.orders.terminal.data.serializer.DateIso8601Serializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * A server message for the staff, stored in the messages table. shown and shownAt are set locally
 * once the message has been displayed; the payload carries message, id and created.
 */
@Serializable
data class Message(
    var shown: Boolean = false,
    var shownAt: Long = 0,
    val message: String,
    val id: String,
    @Serializable(with = DateIso8601Serializer::class)
    val created: Date
) : SqsEntity, Parcelable {
    /**
     * Fields are written in the same order createFromParcel reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (shown) 1 else 0)
        parcel.writeLong(shownAt)
        parcel.writeString(message)
        parcel.writeString(id)
        parcel.writeLong(created.time)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel): Message {
            return Message(
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                Date(parcel.readLong()),
            )
        }

        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Message> = Creator()
    }
}
