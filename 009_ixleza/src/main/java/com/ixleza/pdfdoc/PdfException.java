package com.ixleza.pdfdoc;

/**
 * The unchecked exception of the PDF classes.
 */
public class PdfException extends RuntimeException {
    private static final long serialVersionUID = 1;

    /**
     * Carries only a message; IOExceptions caught elsewhere are turned into this with their
     * message.
     */
    public PdfException(String message) {
        super(message);
    }
}
