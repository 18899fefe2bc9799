/*
 * Contract for a stored type: a default value, plus suspend-style reading from and writing to
 * streams.
 */
package app.datastore;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.coroutines.Continuation;

public interface Serializer {
    Object getDefaultValue();

    Object readFrom(InputStream inputStream, Continuation continuation) throws DataStoreException;

    Object writeTo(Object obj, OutputStream outputStream, Continuation continuation);
}
