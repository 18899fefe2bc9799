/*
 * Stores throughput samples in insertion order and offers two in-place sorts over the same list,
 * so the positions getEntry sees depend on which sort ran last. Calling toHtml also changes that
 * order for every later caller.
 */
package com.lanvivel.speedtest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the download's throughput samples; toHtml reorders entries by sequence and
 * sortByThroughput by throughput.
 */
public class ResultTable {
    /**
     * Inner, non-static class, so each entry is created through a ResultTable instance, as
     * addEntry does.
     */
    public class ResultEntry {
        private int sequence;
        private long bytes;
        private long milliseconds;
        private int throughput;
        private boolean selected = false;

        public long getBytes() {
            return this.bytes;
        }

        public int getThroughput() {
            return this.throughput;
        }

        public long getMilliseconds() {
            return this.milliseconds;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public ResultEntry(int sequence, int throughput, long bytes, long milliseconds) {
            this.sequence = sequence;
            this.bytes = bytes;
            this.milliseconds = milliseconds;
            this.throughput = throughput;
        }
    }

    private List<ResultEntry> entries = new ArrayList<ResultEntry>();


    /**
     * Returns null for a position at or past the end; positions follow the current order, which
     * either sort or toHtml may have changed.
     */
    public ResultEntry getEntry(int position) {
        if (position < entries.size())
            return entries.get(position);
        return null;
    }

    public String toHtml() {
        sortBySequence();
        // Rows are numbered by position from 1 after sorting, not by the stored sequence:
        // sequences 7 and 3 give id 1 to sequence 3 and id 2 to sequence 7. Only bytes and
        // milliseconds are written, not throughput.
        String html = "";
        int i = 1;
        for (ResultEntry entry : entries) {
            html+= "<th id='"+ i +"'>\n" +
                    "<bd>"+ entry.getBytes() +"</bd>\n" +
                    "<ms>"+ entry.getMilliseconds() +"</ms>\n" +
                    "</th>\n";
            i++;
        }
        return html;
    }

    public void addEntry(int sequence, int throughput, long bytes, long milliseconds) {
        ResultEntry entry = new ResultEntry(sequence, throughput, bytes, milliseconds);
        // Appended at the end without sorting; repeated sequence numbers are accepted.
        entries.add(entry);
    }
    public int size() {
        return entries.size();
    }
    public void sortByThroughput() {
        // Ascending, slowest sample first; Collections.sort is stable, so equal throughputs keep
        // their current relative order.
        Collections.sort(entries, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                ResultEntry entry1 = (ResultEntry) o1;
                ResultEntry entry2 = (ResultEntry) o2;
                // Plain subtraction ordering; it holds while throughputs stay far enough from int
                // limits not to overflow.
                return entry1.throughput - entry2.throughput;
            }
        });
    }

    public void sortBySequence() {
        Collections.sort(entries, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                ResultEntry entry1 = (ResultEntry) o1;
                ResultEntry entry2 = (ResultEntry) o2;
                // Ascending by sequence: for sequences 3 and 7 the result is 3 - 7 = -4, which
                // places 3 first.
                return entry1.sequence - entry2.sequence;
            }
        });
    }
}
