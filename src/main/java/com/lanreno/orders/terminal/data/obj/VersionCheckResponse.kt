package com.lanreno.orders.terminal.data.obj

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Parcelable so it can travel in a Bundle; the download URL is under "apk".
 */
@Parcelize
@Serializable
data class VersionCheckResponse(
    val versionCode: Int,
    val versionName: String,
    @SerialName("apk")
    val apkUrl: String
) : Parcelable
