package org.jpedal.exception;

/**
 * thrown when a PDF file cannot be opened or decoded
 */
public class PdfException extends Exception {

    /**
     * Only a message is kept; no cause is chained.
     */
    public PdfException(final String message) {
        super(message);
    }
}
