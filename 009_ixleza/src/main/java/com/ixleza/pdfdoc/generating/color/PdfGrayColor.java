package com.ixleza.pdfdoc.generating.color;

/**
 * A colour with one gray channel.
 */
public interface PdfGrayColor extends PdfColor {
    /**
     * The single channel, with a setter so the colour can be changed in place.
     */
    double getGray();

    void setGray(double value);
}
