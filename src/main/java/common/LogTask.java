package common;

import android.content.Context;

/**
 * Removes the rows of one log recorded before a time.
 */
public interface LogTask {

    /**
     * Rows recorded before thresholdTime are removed, and later rows are kept.
     */
    void clean(Context context, long thresholdTime);
}
