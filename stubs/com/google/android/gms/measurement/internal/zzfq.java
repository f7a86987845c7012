// Stand-in for the measurement library's network-upload callback (measurement.internal.zzfq):
// told the outcome of one upload. Only what com/bugsnag/android/DeliveryParams.kt names.
package com.google.android.gms.measurement.internal;

import java.util.List;
import java.util.Map;

public interface zzfq {
    void zza(String appId, int status, Throwable error, byte[] data,
             Map<String, List<String>> responseHeaders);
}
