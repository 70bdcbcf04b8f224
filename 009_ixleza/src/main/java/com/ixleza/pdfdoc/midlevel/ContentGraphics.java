/*
 * Builds a content stream as a display list: each method appends one operator, or a short fixed
 * sequence, with its operands, rounding numbers to the decimal places set for their kind (matrix,
 * line and position, font size, colour). Rounding happens when an operator is added, so a
 * precision changed later affects only operators added afterwards. Nothing is written until
 * internalToStream passes the list to DisplayList.write. Callers must keep PDF's pairing rules
 * themselves: gSave with gRestore, BMC with EMC, and a path built before it is stroked, filled or
 * clipped.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.geometry.PdfTransform;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.imageio.stream.ImageOutputStream;

/**
 * Writes the graphics operators of a content stream, with numbers rounded to the precision of their kind; it keeps
 * them as a display list.
 */
public class ContentGraphics {
    private final DisplayList displayList = new DisplayList();
    /**
     * Each precision is a count of decimal places and starts at 5.
     */
    private int matrixPrecision = 5;
    private int linePrecision = 5;
    private int fontPrecision = 5;
    private int colorPrecision = 5;

    public final DisplayList getDisplayList() {
        return displayList;
    }

    public final void setMatrixPrecision(int value) {
        matrixPrecision = value;
    }

    public final void setLinePrecision(int value) {
        linePrecision = value;
    }

    public final void setFontPrecision(int value) {
        fontPrecision = value;
    }

    protected final int getFontPrecision() {
        return fontPrecision;
    }

    public final void setColorPrecision(int value) {
        colorPrecision = value;
    }

    /**
     * Rounds every value with the given precision into a PdfNumber and records the operator with
     * them in order.
     */
    protected final void numbers(String operator, int precision, double... values) {
        PdfObject[] args = new PdfObject[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = number(values[i], precision);
        }
        displayList.add(operator, args);
    }

    protected static PdfNumber number(double value, int precision) {
        // The BigDecimal is built from the double's exact binary value before rounding half up, so
        // 0.125 at two places gives 0.13, while 1.005, stored just below itself, gives 1.0.
        return new PdfNumber(new BigDecimal(value).setScale(precision, RoundingMode.HALF_UP).doubleValue());
    }

    public void gSave() {
        displayList.add("q");
    }

    public void gRestore() {
        displayList.add("Q");
    }

    public void setColorSpace(String resourceName, boolean stroke) {
        displayList.add(stroke ? "CS" : "cs", new PdfName(resourceName));
    }

    public void setColorSpace(ColorSpaceType colorSpace, boolean stroke) {
        setColorSpace(colorSpace.nameString(), stroke);
    }

    /**
     * Sets the fill colour in the device colour space of one, three or four channels (g, rg, k).
     */
    public void setColor(double... channels) {
        // One channel gives g, three give rg, and any other count gives k; for example setColor(1,
        // 0, 0) is written as 1 0 0 rg.
        numbers(channels.length == 1 ? "g" : channels.length == 3 ? "rg" : "k", colorPrecision, channels);
    }

    /**
     * Sets the stroke colour in the device colour space of one, three or four channels (G, RG, K).
     */
    public void setStrokeColor(double... channels) {
        numbers(channels.length == 1 ? "G" : channels.length == 3 ? "RG" : "K", colorPrecision, channels);
    }

    /**
     * The sc and SC methods set components in the current colour space, which setColorSpace
     * chooses, so that call comes first.
     */
    public void setColor1(double c1) {
        numbers("sc", colorPrecision, c1);
    }

    public void setColor3(double c1, double c2, double c3) {
        numbers("sc", colorPrecision, c1, c2, c3);
    }

    public void setColor4(double c1, double c2, double c3, double c4) {
        numbers("sc", colorPrecision, c1, c2, c3, c4);
    }

    public void setStrokeColor1(double c1) {
        numbers("SC", colorPrecision, c1);
    }

    public void setStrokeColor3(double c1, double c2, double c3) {
        numbers("SC", colorPrecision, c1, c2, c3);
    }

    public void setStrokeColor4(double c1, double c2, double c3, double c4) {
        numbers("SC", colorPrecision, c1, c2, c3, c4);
    }

    public void moveTo(double x, double y) {
        numbers("m", linePrecision, x, y);
    }

    public void lineTo(double x, double y) {
        numbers("l", linePrecision, x, y);
    }

    public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        numbers("c", linePrecision, x1, y1, x2, y2, x3, y3);
    }

    public void closePath() {
        displayList.add("h");
    }

    public void rectangle(double x, double y, double width, double height) {
        numbers("re", linePrecision, x, y, width, height);
    }

    public void stroke(boolean close) {
        displayList.add(close ? "s" : "S");
    }

    public void fill(boolean evenOdd) {
        displayList.add(evenOdd ? "f*" : "f");
    }

    public void fillStroke(boolean close, boolean evenOdd) {
        // Builds the operator from both flags: close with even-odd gives b*, neither gives B.
        displayList.add((close ? "b" : "B") + (evenOdd ? "*" : ""));
    }

    /**
     * Clips to the current path; unless it is retained for painting, the path then ends unpainted.
     */
    public void clip(boolean evenOdd, boolean retainPath) {
        displayList.add(evenOdd ? "W*" : "W");
        // W alone only marks the clip for the next painting operator, so n ends the path without
        // painting it.
        if (!retainPath) {
            displayList.add("n");
        }
    }

    public void setLineCap(int cap) {
        // Precision 0 writes the cap, and likewise the join below, as a whole number.
        numbers("J", 0, cap);
    }

    public void setLineJoin(int join) {
        numbers("j", 0, join);
    }

    public void setMiterLimit(double limit) {
        numbers("M", linePrecision, limit);
    }

    public void setLineWidth(double width) {
        numbers("w", linePrecision, width);
    }

    public void setDashPattern(double[] pattern, int phase) {
        PdfArray array = new PdfArray();
        for (double length : pattern) {
            array.add(number(length, linePrecision));
        }
        // Dash lengths are rounded with the line precision, while the phase is written as given.
        displayList.add("d", array, new PdfNumber(phase));
    }

    public void transform(PdfTransform transform) {
        matrix("cm", transform);
    }

    protected final void matrix(String operator, PdfTransform transform) {
        // Writes the transform's matrix values, rounded with the matrix precision, before the
        // operator.
        numbers(operator, matrixPrecision, transform.getMatrix());
    }

    public void xObject(String resourceName) {
        displayList.add("Do", new PdfName(resourceName));
    }

    /**
     * Shows the text's bytes in the font from the point on its baseline, in a text object of its own.
     */
    public void textLine(String fontResourceName, double size, double x, double y, byte[] text) {
        // Each call opens and closes its own text object, so the text matrix starts from the
        // identity and Td places the text at x and y in the current user space.
        displayList.add("BT");
        displayList.add("Tf", new PdfName(fontResourceName), number(size, fontPrecision));
        numbers("Td", linePrecision, x, y);
        // The bytes go in as a HexUtil, which DisplayList.write turns into a PDF string.
        displayList.add("Tj", new HexUtil(text));
        displayList.add("ET");
    }

    public void BMC(String tag) {
        displayList.add("BMC", new PdfName(tag));
    }

    public void EMC() {
        displayList.add("EMC");
    }

    public void internalToStream(ImageOutputStream out) throws IOException {
        displayList.write(out);
    }
}
