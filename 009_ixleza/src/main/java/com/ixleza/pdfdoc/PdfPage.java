package com.ixleza.pdfdoc;

import javax.imageio.stream.ImageInputStream;

/**
 * A page of a document: the page of that index in its source stream.
 */
public class PdfPage {
    private final PdfDocument parent;
    private final int index;
    /**
     * Not final, because replaceStream swaps it, so getStream can return a different stream after
     * a repair.
     */
    private ImageInputStream stream;

    /**
     * The index is fixed for the page's life; only the stream it reads from can change.
     */
    public PdfPage(PdfDocument parent, ImageInputStream stream, int index) {
        this.parent = parent;
        this.stream = stream;
        this.index = index;
    }

    public final PdfDocument getParent() {
        return parent;
    }

    public final int getIndex() {
        return index;
    }

    public final ImageInputStream getStream() {
        return stream;
    }

    /**
     * Reads the page from another stream from now on, such as a repaired copy of its source.
     */
    public final void replaceStream(ImageInputStream value) {
        stream = value;
    }
}
