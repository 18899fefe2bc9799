package app.datastore;

import java.util.List;

import functions.FileProducer;
import runtime.ParameterChecks;
import handlers.ConfiguredCorruptionHandler;
import handlers.NoOpCorruptionHandler;
import concurrency.CoroutineScope;
import collections.CollectionsUtil;

public final class DataStoreFactory {
    /**
     * This is the only instance, because the constructor is private.
     */
    public static final DataStoreFactory instance = new DataStoreFactory();

    private DataStoreFactory() {
    }

    public final DataStore create(Serializer serializer, ConfiguredCorruptionHandler corruptionHandler, List migrations, CoroutineScope scope, FileProducer produceFile) {
        // serializer, migrations, scope and produceFile must be non-null. Only corruptionHandler
        // may be null.
        ParameterChecks.checkParameterNotNull(serializer, "serializer");
        ParameterChecks.checkParameterNotNull(migrations, "migrations");
        ParameterChecks.checkParameterNotNull(scope, "scope");
        ParameterChecks.checkParameterNotNull(produceFile, "produceFile");
        // A null handler becomes a no-op handler, so the store always gets one. The result of
        // fromMigrations is passed in as a one-element list.
        CorruptionHandler handler = corruptionHandler == null ? new NoOpCorruptionHandler() : corruptionHandler;
        return new FileDataStore(produceFile, serializer, CollectionsUtil.listOf(MigrationList.helper.fromMigrations(migrations)), handler, scope);
    }
}
