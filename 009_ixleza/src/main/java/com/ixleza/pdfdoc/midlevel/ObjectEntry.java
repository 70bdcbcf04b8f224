package com.ixleza.pdfdoc.midlevel;

/**
 * A cross-reference entry: where an object is (a file offset, or its object stream and index there) and, once
 * read, the object itself.
 */
public class ObjectEntry {
    private final int id;
    private final int generation;
    private long offset;
    /**
     * -1 means the object is not in an object stream, and streamIndex then has no meaning.
     */
    private int streamID = -1;
    private int streamIndex;
    private boolean isFree;
    /**
     * Null until the object is read; PdfDocument tests this to decrypt an object only on its first
     * read.
     */
    private PdfObject obj;

    public ObjectEntry(int id, long offset, int generation) {
        this.id = id;
        this.offset = offset;
        this.generation = generation;
    }

    public final int getID() {
        return id;
    }

    public final int getGeneration() {
        return generation;
    }

    public final long getOffset() {
        return offset;
    }

    public final void setOffset(long value) {
        offset = value;
    }

    /**
     * The number of the object stream that holds the object, or -1.
     */
    public final int getStreamID() {
        return streamID;
    }

    public final int getStreamIndex() {
        return streamIndex;
    }

    /**
     * Set together so that the index always refers to the given stream.
     */
    public final void setStream(int streamID, int streamIndex) {
        this.streamID = streamID;
        this.streamIndex = streamIndex;
    }

    public final boolean getIsFree() {
        return isFree;
    }

    public final void setIsFree(boolean value) {
        isFree = value;
    }

    public final PdfObject getObj() {
        return obj;
    }

    public final void setObj(PdfObject value) {
        obj = value;
    }

    /**
     * Whether the writer has yet to write the object (its offset is -1).
     */
    public final boolean isUnwritten() {
        // Any negative offset counts as unwritten, not only -1.
        return offset < 0;
    }
}
