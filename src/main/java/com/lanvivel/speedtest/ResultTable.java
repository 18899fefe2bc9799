package com.lanvivel.speedtest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds measurement results; toHtml reorders entries by sequence and sortByRank by rank.
 */
public class ResultTable {
    public class ResultEntry {
        private int sequence;
        private long bandwidth;
        private long milliseconds;
        private int rank;
        private boolean selected = false;

        public long getBandwidth() {
            return this.bandwidth;
        }

        public int getRank() {
            return this.rank;
        }

        public long getMilliseconds() {
            return this.milliseconds;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public ResultEntry(int sequence, int rank, long bandwidth, long milliseconds) {
            this.sequence = sequence;
            this.bandwidth = bandwidth;
            this.milliseconds = milliseconds;
            this.rank = rank;
        }
    }

    private List<ResultEntry> entries = new ArrayList<ResultEntry>();


    /**
     * Returns null when the position is past the end; a negative position is not checked here.
     */
    public ResultEntry getEntry(int position) {
        if (position < entries.size())
            return entries.get(position);
        return null;
    }

    /**
     * Sorts entries by sequence as a side effect, then numbers rows from 1 in that order, ignoring
     * the stored sequence values.
     */
    public String toHtml() {
        sortBySequence();
        String html = "";
        int i = 1;
        for (ResultEntry entry : entries) {
            html+= "<th id='"+ i +"'>\n" +
                    "<bd>"+ entry.getBandwidth() +"</bd>\n" +
                    "<ms>"+ entry.getMilliseconds() +"</ms>\n" +
                    "</th>\n";
            i++;
        }
        return html;
    }

    public void addEntry(int sequence, int rank, long bandwidth, long milliseconds) {
        ResultEntry entry = new ResultEntry(sequence, rank, bandwidth, milliseconds);
        entries.add(entry);
    }
    public int size() {
        return entries.size();
    }
    public void sortByRank() {
        Collections.sort(entries, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                ResultEntry entry1 = (ResultEntry) o1;
                ResultEntry entry2 = (ResultEntry) o2;
                // Plain subtraction ordering; it holds while ranks stay far enough from int limits
                // not to overflow.
                return entry1.rank - entry2.rank;
            }
        });
    }

    public void sortBySequence() {
        Collections.sort(entries, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                ResultEntry entry1 = (ResultEntry) o1;
                ResultEntry entry2 = (ResultEntry) o2;
                // Same subtraction ordering for sequence numbers.
                return entry1.sequence - entry2.sequence;
            }
        });
    }
}
