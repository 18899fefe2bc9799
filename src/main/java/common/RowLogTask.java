package common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A log kept as rows in a database: the rows up to a measure date are read and, once sent,
 * deleted. Rows with the same measure date always go together.
 */
public abstract class RowLogTask<T> implements LogSendTask {

    protected final Context context;
    private long untilMillis = -1L;
    private boolean hasMore;

    protected RowLogTask(Context context) {
        this.context = context;
    }

    /**
     * Rows with a measure date up to untilMillis, oldest first.
     */
    protected abstract ArrayList<T> read(long untilMillis);

    protected abstract void delete(long untilMillis);

    protected abstract long getMeasureDate(T row);

    protected abstract String encode(T row);

    @Override
    public List<String> createLog(int maxLines) {
        // Everything up to now is read, even though only about maxLines lines are used.
        ArrayList<T> rows = read(System.currentTimeMillis());
        ArrayList<String> lines = new ArrayList<>();
        hasMore = false;
        untilMillis = -1L;
        for (T row : rows) {
            long measureDate = getMeasureDate(row);
            // The cut only falls where the date changes, so rows that share the last date all go
            // in. With maxLines 2 and dates 5, 5, 5, 7, this gives three lines, untilMillis 5 and
            // hasMore true. With maxLines 0, no line is added.
            if (lines.size() >= maxLines && measureDate > untilMillis) {
                hasMore = true;
                break;
            }
            lines.add(encode(row));
            untilMillis = measureDate;
        }
        return lines;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void execute() {
        // untilMillis stays -1 when createLog added no line, and then nothing is deleted.
        if (untilMillis >= 0L) {
            delete(untilMillis);
        }
    }
}
