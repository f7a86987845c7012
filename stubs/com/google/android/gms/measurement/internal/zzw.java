// Stand-in for the measurement library's service (measurement.internal.zzw), which
// androidx/recyclerview/R$dimen.java names as a type and com/bugsnag/android/DeliveryParams.kt
// reaches through its uploader: a clock, a log, the stored upload times and the network state.
package com.google.android.gms.measurement.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.common.util.DefaultClock;

public final class zzw {

    /** One level of the log: writes a message and its values to the Android log. */
    public static final class LogChannel {
        private final int priority;

        LogChannel(int priority) {
            this.priority = priority;
        }

        public void zza(String message, Object value) {
            Log.println(priority, TAG, message + ": " + value);
        }

        public void zza(String message, Object first, Object second) {
            Log.println(priority, TAG, message + ": " + first + ", " + second);
        }
    }

    /** The log: zzd for errors, zzl for verbose messages. */
    public static final class Logger {
        public final LogChannel zzd = new LogChannel(Log.ERROR);
        public final LogChannel zzl = new LogChannel(Log.VERBOSE);
    }

    /** Stored upload times: zzc last success, zzd last failure, zze last back-off. */
    public static final class UploadTimes {
        public final zzfy zzc;
        public final zzfy zzd;
        public final zzfy zze;

        UploadTimes(SharedPreferences preferences) {
            zzc = new zzfy(preferences, "last_upload");
            zzd = new zzfy(preferences, "last_failed_upload");
            zze = new zzfy(preferences, "backoff");
        }
    }

    private static final String TAG = "Measurement";

    public final Clock zzo = DefaultClock.getInstance();

    private final Context context;
    private final Logger logger = new Logger();
    private final UploadTimes uploadTimes;

    public zzw(Context context) {
        this.context = context.getApplicationContext();
        this.uploadTimes = new UploadTimes(
                this.context.getSharedPreferences("measurement", Context.MODE_PRIVATE));
    }

    /** The log. */
    public Logger zzr() {
        return logger;
    }

    /** The stored upload times. */
    public UploadTimes zzc() {
        return uploadTimes;
    }

    /** Whether a network is connected. */
    @SuppressWarnings("deprecation")
    public boolean zzf() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
