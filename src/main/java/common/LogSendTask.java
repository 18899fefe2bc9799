package common;

import java.util.List;

/**
 * One kind of log in the uploaded file.
 */
public interface LogSendTask {

    /**
     * Name of this log's entry in the log file.
     */
    String getName();

    /**
     * CSV lines of the rows not sent yet, about maxLines at most; these rows are the ones execute
     * marks sent.
     */
    List<String> createLog(int maxLines);

    /**
     * True when rows were left out of the last createLog.
     */
    boolean hasMore();

    /**
     * Called once the server has the file: the rows given by createLog are sent.
     */
    void execute();
}
