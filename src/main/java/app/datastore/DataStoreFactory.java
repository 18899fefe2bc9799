/*
 * Singleton factory that builds a FileDataStore from a serializer, an optional corruption handler,
 * a migrations list, a coroutine scope and a file-producing function.
 */
package app.datastore;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler;
import androidx.datastore.core.handlers.NoOpCorruptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlin.collections.CollectionsKt;

public final class DataStoreFactory {
    public static final DataStoreFactory instance = new DataStoreFactory();

    private DataStoreFactory() {
    }

    public final DataStore create(Serializer serializer, ReplaceFileCorruptionHandler corruptionHandler, List migrations, CoroutineScope scope, Function0 produceFile) {
        Intrinsics.checkNotNullParameter(serializer, "serializer");
        Intrinsics.checkNotNullParameter(migrations, "migrations");
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(produceFile, "produceFile");
        // A null corruptionHandler is replaced by a NoOpCorruptionHandler, while a null in any of
        // the other four arguments fails the checks above.
        CorruptionHandler handler = corruptionHandler == null ? new NoOpCorruptionHandler() : corruptionHandler;
        // The migrations list goes through MigrationList.helper.fromMigrations, and that single
        // result is wrapped as a one-element list.
        return new FileDataStore(produceFile, serializer, CollectionsKt.listOf(MigrationList.helper.fromMigrations(migrations)), handler, scope);
    }
}
