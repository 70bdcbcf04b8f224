package com.ixleza.pdfdoc.midlevel;

public class PdfCatalog extends FieldParent {
    private PdfPages pages;
    private PdfOutline outlines;

    public final PdfPages getPages() {
        return pages;
    }

    public final void setPages(PdfPages value) {
        pages = value;
    }

    public final PdfOutline getOutlines() {
        return outlines;
    }

    public final void setOutlines(PdfOutline value) {
        outlines = value;
    }
}
