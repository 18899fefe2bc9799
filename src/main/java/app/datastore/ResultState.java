/*
 * Base of the result states; subclasses use the marker constructor because the no-argument one is
 * private.
 */
package app.datastore;

import kotlin.jvm.internal.DefaultConstructorMarker;

abstract class ResultState {
    private ResultState() {
    }

    public /* synthetic */ ResultState(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
