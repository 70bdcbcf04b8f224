package com.ixleza.pdfdoc.generating.color;

/**
 * A colour with red, green and blue channels.
 */
public interface PdfRgbColor extends PdfColor {
    /**
     * One getter and setter pair per channel, in red, green, blue order.
     */
    double getR();

    void setR(double value);

    double getG();

    void setG(double value);

    double getB();

    void setB(double value);
}
