package com.ixleza.pdfdoc.midlevel;

public class PdfCatalog extends FieldParent {
    private PdfPages pages;

    public final PdfPages getPages() {
        return pages;
    }

    public final void setPages(PdfPages value) {
        pages = value;
    }
}
