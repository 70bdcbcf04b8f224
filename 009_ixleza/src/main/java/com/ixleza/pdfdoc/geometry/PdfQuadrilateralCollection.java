package com.ixleza.pdfdoc.geometry;

import java.util.ArrayList;

/**
 * Quadrilaterals, each by its four corners, as an annotation's QuadPoints give them.
 */
public class PdfQuadrilateralCollection extends ArrayList<PdfPoint[]> {
    private static final long serialVersionUID = 1;

    /**
     * Adds the quadrilaterals of an array of eight numbers each; nothing when there is none.
     */
    public void populate(double[] quadPoints) {
        // Numbers short of a full eight at the end are dropped, and a null array adds nothing.
        // Example: twelve numbers give one quadrilateral.
        for (int i = 0; quadPoints != null && i + 8 <= quadPoints.length; i += 8) {
            PdfPoint[] quad = new PdfPoint[4];
            for (int j = 0; j < 4; j++) {
                quad[j] = new PdfPoint(quadPoints[i + 2 * j], quadPoints[i + 2 * j + 1]);
            }
            add(quad);
        }
    }

    /**
     * The corners' coordinates in order, or null when there are no quadrilaterals.
     */
    public double[] toDoubleArray() {
        if (isEmpty()) {
            return null;
        }
        // Eight numbers per quadrilateral, x then y for each corner, the layout populate reads.
        double[] result = new double[size() * 8];
        for (int i = 0; i < size(); i++) {
            for (int j = 0; j < 4; j++) {
                result[i * 8 + 2 * j] = get(i)[j].getX();
                result[i * 8 + 2 * j + 1] = get(i)[j].getY();
            }
        }
        return result;
    }
}
