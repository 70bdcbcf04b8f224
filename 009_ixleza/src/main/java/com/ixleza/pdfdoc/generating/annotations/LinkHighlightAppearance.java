/*
 * Pairs each link highlight appearance with its mid-level highlight mode and maps between them in
 * both directions.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.HighlightMode;

/**
 * How a link shows that it is clicked.
 */
public enum LinkHighlightAppearance {
    NONE(HighlightMode.N), INVERT(HighlightMode.I), OUTLINE(HighlightMode.O), PUSH(HighlightMode.P);

    private final HighlightMode mode;

    LinkHighlightAppearance(HighlightMode mode) {
        this.mode = mode;
    }

    public HighlightMode toMLAnnotationHighlightMode() {
        return mode;
    }

    public static LinkHighlightAppearance fromMLAnnotationHighlightMode(HighlightMode mode) {
        for (LinkHighlightAppearance appearance : values()) {
            if (appearance.mode == mode) {
                return appearance;
            }
        }
        // A mode that no constant carries, null included, falls back to INVERT.
        return INVERT;
    }
}
