package com.ixleza.annotate;

import com.ixleza.imaging.Color;

/**
 * A freehand drawing: the lines through its points, with the inside filled.
 */
public class FreehandData extends LinesData {
    /**
     * Not null by default, and clone relies on that.
     */
    private AnnotationBrush fill = new AnnotationBrush(new Color(0, 0, 0, 0));

    public AnnotationBrush getFill() {
        return fill;
    }

    public void setFill(AnnotationBrush fill) {
        this.fill = fill;
    }

    @Override
    public FreehandData clone() {
        FreehandData clone = (FreehandData) super.clone();
        // LinesData.clone has already copied the outline and points, so only the fill is copied
        // here.
        clone.fill = fill.clone();
        return clone;
    }
}
