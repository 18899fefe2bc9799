/*
 * Result state that holds a non-null Throwable as its final exception; passing null fails the
 * constructor check.
 */
package app.datastore;

import kotlin.jvm.internal.Intrinsics;

final class FinalState extends ResultState {
    private final Throwable finalException;

    public FinalState(Throwable finalException) {
        super(null);
        Intrinsics.checkNotNullParameter(finalException, "finalException");
        this.finalException = finalException;
    }

    public final Throwable getFinalException() {
        return this.finalException;
    }
}
