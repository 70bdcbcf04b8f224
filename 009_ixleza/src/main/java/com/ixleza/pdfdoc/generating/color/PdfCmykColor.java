package com.ixleza.pdfdoc.generating.color;

/**
 * A colour with cyan, magenta, yellow and black channels.
 */
public interface PdfCmykColor extends PdfColor {
    /**
     * One getter and setter pair per channel.
     */
    double getC();

    void setC(double value);

    double getM();

    void setM(double value);

    double getY();

    void setY(double value);

    double getK();

    void setK(double value);
}
