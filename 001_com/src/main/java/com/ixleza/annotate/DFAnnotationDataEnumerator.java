/*
 * Iterates depth first, pre-order, over an annotation and, when it is a layer, everything nested
 * in it, keeping an explicit stack in place of recursion.
 */
package com.ixleza.annotate;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks an annotation and, for a layer, all that it holds, depth first, each layer before its items.
 */
class DFAnnotationDataEnumerator implements Iterator<AnnotationData> {
    private final ArrayDeque<AnnotationData> pending = new ArrayDeque<AnnotationData>();

    DFAnnotationDataEnumerator(DFAnnotationDataIterator iterator) {
        pending.push(DFAnnotationDataIterator.getData(iterator));
    }

    @Override
    public boolean hasNext() {
        return !pending.isEmpty();
    }

    @Override
    public AnnotationData next() {
        if (pending.isEmpty())
            throw new NoSuchElementException();
        AnnotationData data = pending.pop();
        if (data instanceof LayerData) {
            List<AnnotationData> items = ((LayerData) data).getItems();
            // Pushing the items last to first leaves the first one on top, so items A, B, C come
            // out as A, B, C, each followed by its own contents.
            for (int i = items.size() - 1; i >= 0; i--)
                pending.push(items.get(i));
        }
        return data;
    }
}
