package com.ixleza.pdfdoc.geometry;

/**
 * What a path segment does.
 */
public enum SegmentAction {
    /**
     * The same four steps PdfPath offers: move, line, curve and close.
     */
    MOVE, LINE, CURVE, CLOSE
}
