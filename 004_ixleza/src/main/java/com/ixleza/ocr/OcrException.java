package com.ixleza.ocr;

import java.io.IOException;

//  ---------------------------------------------------------------------------
/**
 * Signals an error while building or reading OCR results
 */
public class OcrException extends IOException {
    //  ---------------------------------------------------------------------------
    /**
     * Constructs an OCR exception
     *
     * @param message message
     */
    public OcrException(String message) {
        // An IOException, so code that catches IOException also catches this.
        super(message);
    }
}
