package com.ixleza.pdfdoc.generating.rendering;

/**
 * How the corners of a stroked path are drawn.
 */
public enum PdfLineJoinStyle {
    MITERED, ROUND, BEVELED;

    /**
     * The line join number of the PDF j operator.
     */
    public int toMLLineJoinStyle() {
        // Declaration order gives j's numbers: miter 0, round 1, bevel 2.
        return ordinal();
    }
}
