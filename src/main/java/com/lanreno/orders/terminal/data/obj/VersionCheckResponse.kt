/*
 * Holds a version check reply with a version code, a name and an APK URL read from the JSON key
 * "apk", and lets it travel in Android Parcels. writeToParcel writes the fields and
 * Creator.createFromParcel rebuilds them, so both must keep the same order.
 */
package com.lanreno.orders.terminal.data.obj

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class VersionCheckResponse(
    val versionCode: Int,
    val versionName: String,
    @SerialName("apk")
    val apkUrl: String
) : Parcelable {
    // Parcelable members are written by hand, as the parcelize plugin does not run in this build.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Order here is int, string, string; createFromParcel reads back in exactly this order.
        parcel.writeInt(versionCode)
        parcel.writeString(versionName)
        parcel.writeString(apkUrl)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<VersionCheckResponse> {
        override fun createFromParcel(parcel: Parcel): VersionCheckResponse {
            // The !! throws if a string comes back null, which writeToParcel never writes for
            // these non-null fields.
            return VersionCheckResponse(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<VersionCheckResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, the name Android looks up when unparcelling this
         * class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<VersionCheckResponse> = Creator()
    }
}
