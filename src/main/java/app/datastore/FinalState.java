package app.datastore;

import runtime.ParameterChecks;

/**
 * Result state carrying the exception that ended processing. The exception must be non-null.
 */
final class FinalState extends ResultState {
    private final Throwable finalException;

    public FinalState(Throwable finalException) {
        super(null);
        ParameterChecks.checkParameterNotNull(finalException, "finalException");
        this.finalException = finalException;
    }

    public final Throwable getFinalException() {
        return this.finalException;
    }
}
