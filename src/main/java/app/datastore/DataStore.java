package app.datastore;

import functions.Transform;
import flow.Flow;
import coroutines.Continuation;

/**
 * getData exposes the stored value as a Flow. updateData applies a Transform and completes through
 * the continuation.
 */
public interface DataStore {
    Flow getData();

    Object updateData(Transform transform, Continuation continuation);
}
