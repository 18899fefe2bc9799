package sender;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import common.LogSendTask;

/**
 * Packs the logs of the tasks into one zip file, one CSV entry per log, at most MAX_LINES rows of
 * each per file.
 */
public class LogUploader {
    private static final int MAX_LINES = 1000;

    private final File dir;
    private boolean hasMore;

    public LogUploader(Context context, File dir) {
        this.dir = dir;
    }

    /**
     * The log file, or null when no task has a row to send.
     */
    public File createLogFile(ArrayList<LogSendTask> tasks) throws IOException, GeneralSecurityException {
        // Reset on every call, so hasMore() describes only the latest file.
        hasMore = false;
        ArrayList<LogSendTask> filled = new ArrayList<>();
        ArrayList<List<String>> logs = new ArrayList<>();
        for (LogSendTask task : tasks) {
            // Each task caps its own rows at MAX_LINES.
            List<String> lines = task.createLog(MAX_LINES);
            // Any one task with rows left over is enough to report more, even if others are done.
            hasMore |= task.hasMore();
            // Tasks with no rows get no zip entry.
            if (!lines.isEmpty()) {
                filled.add(task);
                logs.add(lines);
            }
        }
        if (filled.isEmpty()) {
            return null;
        }
        // Created on first use; false from mkdirs() with still no directory means the file cannot
        // be written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "log_" + System.currentTimeMillis() + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Not closed itself; closing the zip stream finishes the file.
            Writer writer = new OutputStreamWriter(zip, StandardCharsets.UTF_8);
            for (int i = 0; i < filled.size(); i++) {
                zip.putNextEntry(new ZipEntry(filled.get(i).getName()));
                for (String line : logs.get(i)) {
                    writer.write(line);
                    writer.write("\n");
                }
                // Flush before closeEntry, or buffered text would end up in the next entry.
                writer.flush();
                zip.closeEntry();
            }
        }
        return file;
    }

    /**
     * True when a log had more rows than one file takes.
     */
    public boolean hasMore() {
        return hasMore;
    }
}
