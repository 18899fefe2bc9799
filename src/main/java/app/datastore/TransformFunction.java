package app.datastore;

import functions.Transform;
import coroutines.Continuation;

/**
 * Applies a Transform. The result arrives through the continuation.
 */
public interface TransformFunction {
    Object apply(Transform transform, Continuation continuation);
}
