package app.history;

import android.os.AsyncTask;

/**
 * Work run off the UI thread, with progress and result delivered on it (the AsyncTask API).
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
