/*
 * Stores an endpoint with its headers, or a zzks object with an endpoint, and implements the zzfq
 * callback zza, which handles the result of an upload. The second constructor puts the zzks into
 * the headers field, and zza casts it back from there. When an upload fails, zza records failure
 * timestamps, passes the taken row ids to zze().zza and calls zzz. When it succeeds, zza records
 * success and deletes each row id from the queue table. Both paths clear zzr and call zzaa in the
 * outer finally.
 */
package com.bugsnag.android

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.SystemClock
import com.google.android.gms.common.util.DefaultClock
import com.google.android.gms.measurement.internal.zzac
import com.google.android.gms.measurement.internal.zzfq
import com.google.android.gms.measurement.internal.zzfy
import com.google.android.gms.measurement.internal.zzks
import java.util.Objects

/**
 * Holds an endpoint together with its headers, and handles the network response
 * of an upload of queued bundles.
 */
public class DeliveryParams : zzfq {

    /**
     * Holds the header map, or the zzks from the second constructor that zza reads back.
     */
    @JvmField
    public val headers: Any?

    @JvmField
    public val endpoint: String?

    public constructor(endpoint: String, headers: Map<*, *>?) {
        this.endpoint = endpoint
        this.headers = headers
    }

    public constructor(uploader: zzks?, endpoint: String?) {
        this.headers = uploader
        this.endpoint = endpoint
    }

    override fun zza(
        appId: String?,
        status: Int,
        error: Throwable?,
        data: ByteArray?,
        responseHeaders: MutableMap<String, MutableList<String>>?
    ) {
        // zza works only on instances built with the zzks constructor, because a Map held here
        // makes this cast throw ClassCastException.
        val uploader = headers as zzks
        uploader.zzw()
        uploader.zzk()
        try {
            // A null body counts as empty, so the success log reports a size of 0.
            val data_ = data ?: ByteArray(0)
            val rowIds = uploader.zzv
            // The row ids are taken and zzv is cleared before branching, so neither outcome leaves
            // them in zzv.
            uploader.zzv = null

            // Only a 200 or 204 with no error counts as success; for example, a 200 with a
            // non-null error, or a 301, takes this failure branch.
            if (status != 200 && status != 204 || error != null) {
                uploader.zzj.zzr().zzl.zza("Network upload failed. Will retry later. code, error", status, error)
                val lastFailure: zzfy = uploader.zzj.zzc().zzd
                Objects.requireNonNull(uploader.zzj.zzo as DefaultClock)
                lastFailure.zza(System.currentTimeMillis())
                // The server asked the client to back off
                if (status == 503 || status == 429) {
                    val lastBackoff: zzfy = uploader.zzj.zzc().zze
                    Objects.requireNonNull(uploader.zzj.zzo as DefaultClock)
                    lastBackoff.zza(System.currentTimeMillis())
                }

                uploader.zze().zza(rowIds)
                uploader.zzz()
            } else {
                try {
                    val lastSuccess: zzfy = uploader.zzj.zzc().zzc
                    Objects.requireNonNull(uploader.zzj.zzo as DefaultClock)
                    lastSuccess.zza(System.currentTimeMillis())
                    // After a success, the zzd timestamp that the failure path sets is reset to 0.
                    uploader.zzj.zzc().zzd.zza(0L)
                    uploader.zzz()
                    uploader.zzj.zzr().zzl.zza("Successful upload. Got network response. code, size", status, data_.size)
                    uploader.zze().zzf()

                    try {
                        for (rowId in rowIds) {
                            try {
                                val store: zzac = uploader.zze()
                                val rowIdValue: Long = rowId
                                store.zzd()
                                store.zzak()

                                val database: SQLiteDatabase = store.c_()
                                val args = arrayOf(rowIdValue.toString())

                                try {
                                    // Each delete must remove exactly one row, so a count of 0
                                    // becomes an SQLiteException that the outer catch judges.
                                    if (database.delete("queue", "rowid=?", args) != 1) {
                                        throw SQLiteException("Deleted fewer rows from queue than expected")
                                    }
                                } catch (deleteError: SQLiteException) {
                                    store.zzr().zzd.zza("Failed to delete a bundle in a queue table", deleteError)
                                    throw deleteError
                                }
                            } catch (deleteError: SQLiteException) {
                                // Rows that were already known to be handled may fail silently
                                val knownRowIds = uploader.zzw
                                // If zzw is null, every failed delete propagates, which stops the
                                // loop and skips b_ while zzh still runs.
                                if (knownRowIds == null || !knownRowIds.contains(rowId)) {
                                    throw deleteError
                                }
                            }
                        }

                        uploader.zze().b_()
                    } finally {
                        // zzh runs even when a delete throws, and the exception then reaches the
                        // dbError catch below.
                        uploader.zze().zzh()
                    }

                    uploader.zzw = null
                    if (uploader.zzd().zzf() && uploader.zzy()) {
                        uploader.zzl()
                    } else {
                        uploader.zzx_2 = -1L
                        uploader.zzz()
                    }

                    // zzm ends at 0 after a full success, or at the elapsed realtime logged below
                    // after a database error.
                    uploader.zzm = 0L
                } catch (dbError: SQLiteException) {
                    uploader.zzj.zzr().zzd.zza("Database error while trying to delete uploaded bundles", dbError)
                    Objects.requireNonNull(uploader.zzj.zzo as DefaultClock)
                    // This uses monotonic elapsed time, unlike the wall-clock currentTimeMillis
                    // values stored in the zzfy timestamps.
                    uploader.zzm = SystemClock.elapsedRealtime()
                    uploader.zzj.zzr().zzl.zza("Disable upload, time", uploader.zzm)
                }
            }
        } finally {
            // This runs on every path, including exceptions that no catch above handles.
            uploader.zzr = false
            uploader.zzaa()
        }
    }
}
