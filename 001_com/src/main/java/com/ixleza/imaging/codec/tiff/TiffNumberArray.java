package com.ixleza.imaging.codec.tiff;

import java.util.ArrayList;
import java.util.List;

/** The values of a TIFF field of one number type. */
abstract class TiffNumberArray<T extends TiffNumber> {
    /**
     * Values in the order added, which is file order when read.
     */
    private final List<T> values = new ArrayList<T>();

    public final T getAt(int index) {
        return values.get(index);
    }

    public final void add(T value) {
        values.add(value);
    }
}
