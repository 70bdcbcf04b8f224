package com.ixleza.pdfdoc.generating.annotations;

import java.util.ArrayList;
import java.util.List;

/**
 * What border dictionaries' readers share.
 */
public class AnnotationBorder {
    /**
     * The numbers of a list of numbers read from a document; null for no list.
     */
    public static Iterable<Double> objectListDoubleEnumerator(List<?> values) {
        if (values == null) {
            return null;
        }
        List<Double> numbers = new ArrayList<Double>();
        for (Object value : values) {
            if (value instanceof Number) {
                numbers.add(((Number) value).doubleValue());
            }
        }
        return numbers;
    }
}
