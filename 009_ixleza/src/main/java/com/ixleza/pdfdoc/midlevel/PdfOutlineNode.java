package com.ixleza.pdfdoc.midlevel;

/**
 * The outline dictionary or an outline item: both hold a list of items.
 */
public class PdfOutlineNode extends FieldParent {
    private PdfOutlineItem first;
    private PdfOutlineItem last;
    private int count;

    public final PdfOutlineItem getFirst() {
        return first;
    }

    public final void setFirst(PdfOutlineItem value) {
        first = value;
    }

    public final PdfOutlineItem getLast() {
        return last;
    }

    public final void setLast(PdfOutlineItem value) {
        last = value;
    }

    /**
     * The number of open items below; negative for a closed item.
     */
    public final int getCount() {
        return count;
    }

    public final void setCount(int value) {
        count = value;
    }
}
