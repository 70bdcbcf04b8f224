/*
 * Static helpers that build iterables, either by converting a source or from no item or one item.
 */
package com.ixleza.shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Function;

/** Makes iterables: converted, empty or of one item. */
public final class IterableHelper {
    private IterableHelper() {
    }

    /**
     * Applies the converter to every item at once into a new list, so later changes to the source
     * do not show, and a null item is passed to the converter as is.
     */
    public static <S, T> Iterable<T> convert(Function<? super S, ? extends T> converter, Iterable<S> source) {
        ArrayList<T> result = new ArrayList<T>();
        for (S item : source) {
            result.add(converter.apply(item));
        }
        return result;
    }

    public static <T> Iterable<T> empty() {
        return Collections.emptyList();
    }

    /**
     * The result has exactly one element, which may be null, and cannot be changed.
     */
    public static <T> Iterable<T> single(T item) {
        return Collections.singletonList(item);
    }
}
