package app.datastore;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;
import kotlin.coroutines.Continuation;

/**
 * getData exposes the stored value as a Flow. updateData applies a transform function and
 * completes through the continuation.
 */
public interface DataStore {
    Flow getData();

    Object updateData(Function2 transform, Continuation continuation);
}
