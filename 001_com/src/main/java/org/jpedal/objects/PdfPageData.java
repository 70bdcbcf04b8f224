/*
 * Reads page box sizes and rotation from the PDFBox document on each call, caching nothing. Pages
 * here are one-based and become PDFBox's zero-based index by subtracting one.
 */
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
        // Page 1 maps to index 0; a page of 0 or past the count is not checked here and is left to
        // PDFBox.
        return document.getPage(page - 1).getCropBox().getWidth();
    }

    public float getCropBoxHeight(final int page) {
        return document.getPage(page - 1).getCropBox().getHeight();
    }

    public float getCropBoxX(final int page) {
        // The crop box origin is its lower-left corner and need not be zero; a box starting at
        // 36,36 gives 36 here.
        return document.getPage(page - 1).getCropBox().getLowerLeftX();
    }

    public float getCropBoxY(final int page) {
        return document.getPage(page - 1).getCropBox().getLowerLeftY();
    }

    public float getMediaBoxX(final int page) {
        return document.getPage(page - 1).getMediaBox().getLowerLeftX();
    }

    public float getMediaBoxY(final int page) {
        return document.getPage(page - 1).getMediaBox().getLowerLeftY();
    }

    public float getMediaBoxWidth(final int page) {
        return document.getPage(page - 1).getMediaBox().getWidth();
    }

    public float getMediaBoxHeight(final int page) {
        return document.getPage(page - 1).getMediaBox().getHeight();
    }

    /** the rotation of the page in degrees */
    public int getPageValue(final int page) {
        return document.getPage(page - 1).getRotation();
    }
}
