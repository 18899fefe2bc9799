package app.datastore;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;

/**
 * Applies a transform function. The result arrives through the continuation.
 */
public interface TransformFunction {
    Object apply(Function2 transform, Continuation continuation);
}
