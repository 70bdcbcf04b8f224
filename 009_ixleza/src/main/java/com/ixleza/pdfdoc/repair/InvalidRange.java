package com.ixleza.pdfdoc.repair;

/**
 * A range of the file that holds no valid object data.
 */
public class InvalidRange {
    private final long start;
    private long end;

    public InvalidRange(long start) {
        this.start = start;
        this.end = start;
    }

    public final long getStart() {
        return start;
    }

    public final long getLength() {
        return end - start;
    }

    public final void extendTo(long position) {
        // The end never moves backwards, so the length starts at 0 and never goes negative.
        end = Math.max(end, position);
    }
}
