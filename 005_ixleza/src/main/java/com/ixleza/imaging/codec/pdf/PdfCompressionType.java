package com.ixleza.imaging.codec.pdf;

/**
 * The compression the PDF codec is asked for; AUTO takes the best one for each image.
 */
public enum PdfCompressionType {
    /**
     * The only choice, so the codec always picks the compression per image.
     */
    AUTO
}
