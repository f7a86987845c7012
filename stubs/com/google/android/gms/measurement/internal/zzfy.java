// Stand-in for the measurement library's stored time value (measurement.internal.zzfy): one long
// kept in SharedPreferences under a key. Only what com/bugsnag/android/DeliveryParams.kt names.
package com.google.android.gms.measurement.internal;

import android.content.SharedPreferences;

public final class zzfy {
    private final SharedPreferences preferences;
    private final String key;

    public zzfy(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    /** Stores the value. */
    public void zza(long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
