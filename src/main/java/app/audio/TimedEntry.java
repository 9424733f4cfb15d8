/*
 * Pairs an index with a timestamp, and its compare method sorts entries newest first.
 */
package app.audio;

import java.util.Comparator;

public class TimedEntry implements Comparator<TimedEntry> {
    private long timestamp;

    private int index;

    public TimedEntry() {
    }

    public TimedEntry(int index, long timestamp) {
        this.index = index;
        this.timestamp = timestamp;
    }

    public int getIndex() {
        return index;
    }

    // Newest first
    @Override
    public int compare(TimedEntry lhs, TimedEntry rhs) {
        // Arguments are swapped, so for timestamps 5 and 9 the result is positive and 9 sorts
        // first.
        return Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
    }

    public long getTimestamp() {
        return timestamp;
    }
}
