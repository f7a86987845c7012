/*
 * Models an operation as idle, started, succeeded with a result, or failed with a throwable, and
 * lets each state travel through an Android Parcel. The two singleton states write one marker int,
 * and their creators map it back to the same object. Success stores its result with writeValue, so
 * the result must be a type Parcel can write, and reads it back with this class's class loader.
 * Failure writes its cause as a Serializable and casts the value it reads back to Throwable.
 */
package com.lanreno.orders.terminal.obj

import android.os.Parcel
import android.os.Parcelable

/**
 * The out variance lets Idle, Started and Failure, typed with Nothing, stand in for an
 * OperationProgress of any result type.
 */
sealed class OperationProgress<out RESULT> : Parcelable {
    object Idle: OperationProgress<Nothing>() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
        @JvmField
        val CREATOR: Parcelable.Creator<Idle?> = object : Parcelable.Creator<Idle?> {
            override fun createFromParcel(parcel: Parcel): Idle? {
                // writeToParcel writes 1, so a parcel written by Idle always reads back as the
                // Idle object; a 0 in its place gives null.
                return if (parcel.readInt() != 0) Idle else null
            }
            override fun newArray(size: Int): Array<Idle?> {
                return arrayOfNulls(size)
            }
        }
    }
    object Started: OperationProgress<Nothing>() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
        @JvmField
        val CREATOR: Parcelable.Creator<Started?> = object : Parcelable.Creator<Started?> {
            override fun createFromParcel(parcel: Parcel): Started? {
                return if (parcel.readInt() != 0) Started else null
            }
            override fun newArray(size: Int): Array<Started?> {
                return arrayOfNulls(size)
            }
        }
    }
    data class Success<out RESULT>(val result: RESULT) : OperationProgress<RESULT>() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(result)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Success<Any?>?> = object : Parcelable.Creator<Success<Any?>?> {
                override fun createFromParcel(parcel: Parcel): Success<Any?>? {
                    // The result's type is not kept in the parcel, so this creator always builds a
                    // Success<Any?> that callers must cast back.
                    return Success(parcel.readValue(Success::class.java.classLoader))
                }
                override fun newArray(size: Int): Array<Success<Any?>?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
    data class Failure(val cause: Throwable) : OperationProgress<Nothing>() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(cause)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Failure?> = object : Parcelable.Creator<Failure?> {
                override fun createFromParcel(parcel: Parcel): Failure? {
                    return Failure(parcel.readSerializable() as Throwable)
                }
                override fun newArray(size: Int): Array<Failure?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
