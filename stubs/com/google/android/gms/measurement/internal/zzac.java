// Stand-in for the measurement library's local store (measurement.internal.zzac): the "queue"
// table of bundles waiting for upload, in an SQLite database. Only what
// com/bugsnag/android/DeliveryParams.kt names.
package com.google.android.gms.measurement.internal;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public final class zzac {
    private final zzw service;
    private final SQLiteDatabase database;

    public zzac(zzw service, SQLiteDatabase database) {
        this.service = service;
        this.database = database;
    }

    /** Checks the store is open. */
    public void zzd() {
        if (!database.isOpen()) {
            throw new IllegalStateException("The queue store is closed");
        }
    }

    /** Makes sure the queue table exists. */
    public void zzak() {
        database.execSQL("CREATE TABLE IF NOT EXISTS queue"
                + " (data BLOB NOT NULL, retry_count INTEGER NOT NULL DEFAULT 0)");
    }

    /** The database. */
    public SQLiteDatabase c_() {
        return database;
    }

    /** The log. */
    public zzw.Logger zzr() {
        return service.zzr();
    }

    /** Counts one more failed attempt for each of the given queued rows. */
    public void zza(List<Long> rowIds) {
        if (rowIds == null || rowIds.isEmpty()) return;
        zzak();
        StringBuilder ids = new StringBuilder();
        for (Long rowId : rowIds) {
            if (ids.length() > 0) ids.append(',');
            ids.append(rowId.longValue());
        }
        database.execSQL("UPDATE queue SET retry_count = retry_count + 1 WHERE rowid IN (" + ids + ")");
    }

    /** Begins a transaction. */
    public void zzf() {
        database.beginTransaction();
    }

    /** Marks the transaction successful. */
    public void b_() {
        database.setTransactionSuccessful();
    }

    /** Ends the transaction. */
    public void zzh() {
        database.endTransaction();
    }
}
