/*
 * Wraps a PDFBox document in one PdfData, made in the constructor and returned by getData.
 */
package org.jpedal.io;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * an open PDF file
 */
public class PdfSource implements DocumentReader {

    private final PdfData data;

    public PdfSource(final PDDocument document) {
        data = new PdfData(document);
    }

    public PdfData getData() {
        return data;
    }
}
