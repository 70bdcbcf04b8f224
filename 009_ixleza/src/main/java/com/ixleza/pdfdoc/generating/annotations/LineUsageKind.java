package com.ixleza.pdfdoc.generating.annotations;

/**
 * What a line annotation is used as: a plain line, an arrow or a dimension line (its intent).
 */
public enum LineUsageKind {
    LINE, ARROW, DIMENSION;

    /**
     * The usage of the intent name (LineArrow, LineDimension); a plain line for any other.
     */
    public static LineUsageKind fromMLAnnotIntent(String intent) {
        if ("LineArrow".equals(intent)) {
            return ARROW;
        }
        // Names match exactly; null or any other intent gives a plain line.
        return "LineDimension".equals(intent) ? DIMENSION : LINE;
    }
}
