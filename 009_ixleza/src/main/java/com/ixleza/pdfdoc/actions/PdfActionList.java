package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.internals.KidsList;
import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;

import java.util.ArrayList;

/**
 * Actions done one after the other.
 */
public class PdfActionList extends ArrayList<PdfAction> {
    private static final long serialVersionUID = 1;

    /**
     * The first action's dictionary, the others following it as its Next entry; null when there are none.
     */
    public com.ixleza.pdfdoc.midlevel.PdfAction toMLPdfAction(PdfCatalog catalog, PdfDocumentWriter writer) {
        if (isEmpty()) {
            return null;
        }
        com.ixleza.pdfdoc.midlevel.PdfAction first = get(0).toMLPdfAction(catalog, writer);
        if (size() > 1) {
            KidsList<Object> next = new KidsList<Object>();
            for (PdfAction action : subList(1, size())) {
                next.add(action.toMLPdfAction(catalog, writer));
            }
            first.getExtraEntries().put("Next", next);
        }
        return first;
    }
}
