package org.jpedal.objects;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * sizes of the pages of an open document, in PDF units
 */
public class PdfPageData {

    private final PDDocument document;

    public PdfPageData(final PDDocument document) {
        this.document = document;
    }

    public float getCropBoxWidth(final int page) {
        return document.getPage(page - 1).getCropBox().getWidth();
    }

    public float getCropBoxHeight(final int page) {
        return document.getPage(page - 1).getCropBox().getHeight();
    }
}
