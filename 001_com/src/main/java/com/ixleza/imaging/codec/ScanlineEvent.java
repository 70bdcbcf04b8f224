package com.ixleza.imaging.codec;

/** One row of an image: its row index and the row's data in the file's layout. */
public class ScanlineEvent {
    private final int y;
    private final byte[] data;

    /**
     * The array is stored, not copied, so holders of the event see later changes to it.
     */
    public ScanlineEvent(int y, byte[] data) {
        this.y = y;
        this.data = data;
    }

    public final int getY() {
        return y;
    }

    public final byte[] getData() {
        return data;
    }
}
