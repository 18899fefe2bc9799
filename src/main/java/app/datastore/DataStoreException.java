/*
 * An IOException subtype whose message must be non-null and whose cause is optional.
 */
package app.datastore;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DataStoreException extends IOException {
    public DataStoreException(String message, Throwable cause) {
        super(message, cause);
        Intrinsics.checkNotNullParameter(message, "message");
    }

    /**
     * Kotlin default-argument entry point: when bit value 2 is set in defaultsMask, the cause
     * argument is ignored and null is passed on instead.
     */
    public /* synthetic */ DataStoreException(String message, Throwable cause, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        this(message, (defaultsMask & 2) != 0 ? null : cause);
    }
}
