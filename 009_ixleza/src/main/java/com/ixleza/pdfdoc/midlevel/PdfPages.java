/*
 * A page-tree node holding its kids as object proxies and its Count.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.KidsList;

/**
 * A node of the page tree.
 */
public class PdfPages extends FieldParent {
    /**
     * Starts empty, so getKids is non-null until setKids replaces the list.
     */
    private KidsList<ObjectProxy> kids = new KidsList<ObjectProxy>();
    private int count;

    @PdfProperty(flags = 8)
    public final PdfDictionaryType getType() {
        return PdfDictionaryType.PAGES;
    }

    @PdfProperty
    public final KidsList<ObjectProxy> getKids() {
        return kids;
    }

    public final void setKids(KidsList<ObjectProxy> value) {
        kids = value;
    }

    /**
     * Count is never derived from the kids here; it stays whatever was last set.
     */
    @PdfProperty
    public final int getCount() {
        return count;
    }

    public final void setCount(int value) {
        count = value;
    }
}
