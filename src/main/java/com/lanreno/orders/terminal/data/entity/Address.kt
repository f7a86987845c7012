/*
 * Holds a postal address that kotlinx.serialization can serialize and that Android components can
 * pass between them as a Parcelable with hand-written members. Fields are written and read back in
 * the same order: city, street, zip.
 */
package com.lanreno.orders.terminal.data.entity

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class Address(
    val city: String,
    val street: String,
    val zip: String
) : Parcelable {
    /**
     * Joins the street first, then the city and zip, with a comma and spaces between them.
     */
    val displayAddress
        get() = "$street, $city $zip"

    // Parcelable members are written by hand, as the parcelize plugin does not run in this build.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(city)
        parcel.writeString(street)
        parcel.writeString(zip)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Address> = Creator()
    }
}
