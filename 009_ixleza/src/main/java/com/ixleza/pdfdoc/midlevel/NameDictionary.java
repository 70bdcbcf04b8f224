package com.ixleza.pdfdoc.midlevel;

/**
 * The catalog's Names: the name trees of the document.
 */
public class NameDictionary extends FieldParent {
    /**
     * The Dests name tree of the document; null until set.
     */
    private DestinationMap dests;

    @PdfProperty(flags = 4)
    public final DestinationMap getDests() {
        return dests;
    }

    public final void setDests(DestinationMap value) {
        dests = value;
    }
}
