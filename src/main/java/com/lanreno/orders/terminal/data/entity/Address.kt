package com.lanreno.orders.terminal.data.entity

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
     * For example, street "Main 1", city "Town" and zip "12345" give "Main 1, Town 12345".
     */
    val displayAddress
        get() = "$street, $city $zip"
}
