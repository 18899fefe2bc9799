package app.datastore;

import runtime.DefaultArgsMarker;

/**
 * The constructor is private, so subclasses reach it with super(null) through the marker overload.
 */
abstract class ResultState {
    private ResultState() {
    }

    public /* synthetic */ ResultState(DefaultArgsMarker defaultArgsMarker) {
        this();
    }
}
