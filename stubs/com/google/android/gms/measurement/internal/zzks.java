// Stand-in for the measurement library's uploader (measurement.internal.zzks): the state of the
// upload of queued bundles. Only the fields and methods com/bugsnag/android/DeliveryParams.kt names.
package com.google.android.gms.measurement.internal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class zzks {
    /** The service this uploader belongs to. */
    public final zzw zzj;
    /** Row ids of the upload in flight. */
    public List<Long> zzv;
    /** Row ids already handled, whose failed delete is tolerated. */
    public List<Long> zzw;
    /** Whether an upload is in flight. */
    public boolean zzr;
    /** When uploads were disabled after a database error (elapsed realtime), 0 if not. */
    public long zzm;
    /** When the next upload is due (elapsed realtime), -1 if none is. */
    public long zzx_2 = -1L;

    private static final long RETRY_DELAY_MILLIS = 60_000L;

    private final zzac store;

    public zzks(zzw service, zzac store) {
        this.zzj = service;
        this.store = store;
    }

    /** Checks an upload is in flight. */
    public void zzw() {
        if (!zzr) throw new IllegalStateException("No upload in flight");
    }

    /** Checks the upload in flight has its row ids. */
    public void zzk() {
        if (zzv == null) throw new IllegalStateException("No row ids for the upload in flight");
    }

    /** The store. */
    public zzac zze() {
        return store;
    }

    /** The service, which knows the network state. */
    public zzw zzd() {
        return zzj;
    }

    /** Whether rows wait in the queue. */
    public boolean zzy() {
        store.zzak();
        Cursor cursor = store.c_().rawQuery("SELECT COUNT(*) FROM queue", null);
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** Starts the next upload: the queued rows become the rows in flight. */
    public void zzl() {
        store.zzak();
        List<Long> rowIds = new ArrayList<>();
        Cursor cursor = store.c_().rawQuery("SELECT rowid FROM queue ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) rowIds.add(cursor.getLong(0));
        } finally {
            cursor.close();
        }
        zzv = rowIds;
        zzr = true;
    }

    /** Schedules the next upload when rows still wait in the queue, or none. */
    public void zzz() {
        zzx_2 = zzy() ? zzj.zzo.elapsedRealtime() + RETRY_DELAY_MILLIS : -1L;
    }

    /** Called when an upload has finished. */
    public void zzaa() {
        zzj.zzr().zzl.zza("Upload finished, next upload at", zzx_2);
    }
}
