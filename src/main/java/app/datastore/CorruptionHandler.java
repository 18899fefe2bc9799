/*
 * Contract for handling a DataStoreException as a suspend-style call that takes a Continuation.
 */
package app.datastore;

import kotlin.coroutines.Continuation;

public interface CorruptionHandler {
    Object handleCorruption(DataStoreException dataStoreException, Continuation continuation);
}
