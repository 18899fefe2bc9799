/*
 * Result state that holds the non-null Throwable from a failed read; passing null fails the
 * constructor check.
 */
package app.datastore;

import kotlin.jvm.internal.Intrinsics;

final class ReadFailureState extends ResultState {
    private final Throwable readException;

    public ReadFailureState(Throwable readException) {
        super(null);
        Intrinsics.checkNotNullParameter(readException, "readException");
        this.readException = readException;
    }

    public final Throwable getReadException() {
        return this.readException;
    }
}
