package com.ixleza.pdfdoc.midlevel;

/**
 * A destination in a document: a page with a view, or a name that stands for one.
 */
public interface Destination {
    /**
     * Writes the destination as the value of the given entry.
     */
    void toStream(ObjectEntry self, PdfDocumentWriter context);
}
