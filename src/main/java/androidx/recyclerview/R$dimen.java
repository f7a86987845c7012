/*
 * getNullable returns a serializer whose descriptor is already nullable unchanged and wraps any
 * other in NullableSerializer, so repeated calls never nest wrappers.
 */
package androidx.recyclerview;

import com.google.android.gms.measurement.internal.zzw;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.NullableSerializer;

public final class R$dimen {
    public static zzw measurementService;

    public static final <T> KSerializer<T> getNullable(KSerializer<T> kSerializer) {
        if (kSerializer.getDescriptor().isNullable()) {
            return kSerializer;
        }
        return new NullableSerializer<>(kSerializer);
    }
}
