/*
 * An ordered list of PDF objects that only grows by appending. get follows ArrayList, so an index
 * outside 0 to length()-1 throws IndexOutOfBoundsException.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.ArrayList;

public class PdfArray extends PdfObject {
    private final ArrayList<PdfObject> items = new ArrayList<PdfObject>();

    public final int length() {
        return items.size();
    }

    public final PdfObject get(int index) {
        return items.get(index);
    }

    public final void add(PdfObject item) {
        items.add(item);
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.ARRAY;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
