package com.ixleza.pdfdoc.generating.rendering;

/**
 * How the open ends of a stroked line are drawn.
 */
public enum PdfLineCapStyle {
    BUTT, ROUND, SQUARE;

    /**
     * The line cap number of the PDF J operator.
     */
    public int toMLLineCapStyle() {
        // Declaration order gives J's numbers: butt 0, round 1, square 2.
        return ordinal();
    }
}
