package com.ixleza.imaging.codec;

/** Takes or fills the rows of an image as a codec reads or writes them. */
public interface ScanlineListener {
    /**
     * Listeners get the event's own array and may read it or write into it.
     */
    void scanlineEventOccurred(ScanlineEvent evt);
}
