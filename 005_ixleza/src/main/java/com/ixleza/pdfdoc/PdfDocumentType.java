package com.ixleza.pdfdoc;

/**
 * The kind of PDF document written: a plain one, or PDF/A-1b (PDF 1.4).
 */
public enum PdfDocumentType {
    /**
     * PdfEncoder starts with PDF.
     */
    PDF,
    PDF_A_1B
}
