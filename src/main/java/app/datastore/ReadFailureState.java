package app.datastore;

import runtime.ParameterChecks;

/**
 * Result state recording a failed read. The exception must be non-null.
 */
final class ReadFailureState extends ResultState {
    private final Throwable readException;

    public ReadFailureState(Throwable readException) {
        super(null);
        ParameterChecks.checkParameterNotNull(readException, "readException");
        this.readException = readException;
    }

    public final Throwable getReadException() {
        return this.readException;
    }
}
