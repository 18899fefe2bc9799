package app.datastore;

import java.io.IOException;

import runtime.DefaultArgsMarker;
import runtime.ParameterChecks;

public final class DataStoreException extends IOException {
    /**
     * message must be non-null; cause may be null.
     */
    public DataStoreException(String message, Throwable cause) {
        super(message, cause);
        ParameterChecks.checkParameterNotNull(message, "message");
    }

    /**
     * Bit 2 of defaultsMask means cause was omitted, so null is passed.
     */
    public /* synthetic */ DataStoreException(String message, Throwable cause, int defaultsMask, DefaultArgsMarker defaultArgsMarker) {
        this(message, (defaultsMask & 2) != 0 ? null : cause);
    }
}
