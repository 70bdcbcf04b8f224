package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.geometry.PdfBounds;

/**
 * A page of a document: its media box.
 */
public abstract class BasePage {
    private PdfBounds mediaBox;

    protected BasePage(PdfBounds mediaBox) {
        this.mediaBox = mediaBox;
    }

    public final PdfBounds getMediaBox() {
        return mediaBox;
    }

    /**
     * The box is kept as given, and null is not refused.
     */
    public final void setMediaBox(PdfBounds value) {
        mediaBox = value;
    }
}
