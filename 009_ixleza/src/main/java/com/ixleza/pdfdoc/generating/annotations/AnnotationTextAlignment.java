/*
 * Maps text alignments to and from mid-level quadding values by their position in each enum.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.Quadding;

/**
 * How text is aligned within an annotation.
 */
public enum AnnotationTextAlignment {
    LEFT, CENTER, RIGHT;

    public Quadding toMLAnnotationQuadding() {
        // Matches by ordinal, so CENTER (ordinal 1) gives the quadding at index 1.
        return Quadding.values()[ordinal()];
    }

    public static AnnotationTextAlignment fromMLAnnotationQuadding(Quadding quadding) {
        // A missing quadding defaults to LEFT.
        return quadding == null ? LEFT : values()[quadding.ordinal()];
    }
}
