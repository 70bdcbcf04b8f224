package com.ixleza.pdfdoc.midlevel;

/**
 * The outline dictionary or an outline item: both hold a list of items.
 */
public class PdfOutlineNode extends FieldParent {
    private PdfOutlineItem first;
    private PdfOutlineItem last;
    private int count;

    /**
     * INDIRECT plus OPTIONAL: a reference, left out when the node has no children.
     */
    @PdfProperty(flags = 5)
    public final PdfOutlineItem getFirst() {
        return first;
    }

    public final void setFirst(PdfOutlineItem value) {
        first = value;
    }

    @PdfProperty(flags = 5)
    public final PdfOutlineItem getLast() {
        return last;
    }

    public final void setLast(PdfOutlineItem value) {
        last = value;
    }

    /**
     * The number of open items below; negative for a closed item.
     */
    @PdfProperty(flags = 4)
    public final int getCount() {
        return count;
    }

    public final void setCount(int value) {
        count = value;
    }

    /**
     * Counts the items that show below the node when it is open: each child, and the items of its open ones.
     */
    public final void calculateCount() {
        count = 0;
        // The walk stops at last as well as at null, so a Next link that runs past last is not
        // counted.
        for (PdfOutlineItem item = first; item != null; item = item == last ? null : item.getNext()) {
            // A closed child has a negative count and adds only itself. For example, children with
            // counts 2, -3 and 0 give 3 + 1 + 1 = 5.
            count += 1 + Math.max(0, item.getCount());
        }
    }
}
