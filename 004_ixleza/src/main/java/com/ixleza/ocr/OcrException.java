package com.ixleza.ocr;

//  ---------------------------------------------------------------------------
/**
 * Signals an error while building or reading OCR results
 */
public class OcrException extends Exception {
    //  ---------------------------------------------------------------------------
    /**
     * Constructs an OCR exception
     *
     * @param message message
     */
    public OcrException(String message) {
        super(message);
    }
}
