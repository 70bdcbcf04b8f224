/*
 * Boxes a double array into a list once, at construction, and iterates over that list.
 */
package com.ixleza.pdfdoc.generating.annotations;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The numbers of an array, one after the other.
 */
class DoubleArrayIterable implements Iterable<Double> {
    private final ArrayList<Double> values = new ArrayList<Double>();

    /**
     * The values are copied here, so later changes to the array are not seen by iteration.
     */
    DoubleArrayIterable(double[] array) {
        for (double value : array) {
            values.add(value);
        }
    }

    @Override
    public Iterator<Double> iterator() {
        return values.iterator();
    }
}
