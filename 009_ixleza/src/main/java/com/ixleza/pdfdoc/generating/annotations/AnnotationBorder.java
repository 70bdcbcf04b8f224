package com.ixleza.pdfdoc.generating.annotations;

import java.util.ArrayList;
import java.util.List;

/**
 * The rounded corners of an annotation's border, and what border dictionaries' readers share.
 */
public class AnnotationBorder {
    private double horizontalCornerRadius;
    private double verticalCornerRadius;

    public final double getHorizontalCornerRadius() {
        return horizontalCornerRadius;
    }

    public final void setHorizontalCornerRadius(double value) {
        horizontalCornerRadius = value;
    }

    public final double getVerticalCornerRadius() {
        return verticalCornerRadius;
    }

    public final void setVerticalCornerRadius(double value) {
        verticalCornerRadius = value;
    }

    /**
     * The numbers of a list of numbers read from a document; null for no list.
     */
    public static Iterable<Double> objectListDoubleEnumerator(List<?> values) {
        // Null in gives null out, so a missing list differs from an empty one.
        if (values == null) {
            return null;
        }
        List<Double> numbers = new ArrayList<Double>();
        for (Object value : values) {
            // Non-numbers are dropped, so the result can be shorter than the input; integers are
            // widened to double.
            if (value instanceof Number) {
                numbers.add(((Number) value).doubleValue());
            }
        }
        return numbers;
    }
}
