package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfOutlineItem;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

import java.util.ArrayList;

/**
 * The actions run one after the other (each the Next of the one before).
 */
public class PdfActionList extends ArrayList<PdfAction> implements Validatable {
    private static final long serialVersionUID = 1;

    /**
     * The actions of an outline item, or null when it has none.
     */
    public static PdfActionList fromMLPdfOutlineItem(PdfDocument document, PdfOutlineItem item) {
        // Only the item's A entry is read, and it is wrapped as a single action.
        if (item.getA() == null) {
            return null;
        }
        PdfActionList list = new PdfActionList();
        list.add(new PdfAction(item.getA()));
        return list;
    }

    /**
     * The first mid-level action, the others chained to it through Next; null when there are none.
     */
    public com.ixleza.pdfdoc.midlevel.PdfAction toMLPdfAction(PdfCatalog catalog, PdfDocumentWriter writer) {
        com.ixleza.pdfdoc.midlevel.PdfAction next = null;
        // Walks backwards so each action can be given the already built one after it. For [a, b,
        // c]: c is made first, b gets Next c, a gets Next b, and a is returned.
        for (int i = size() - 1; i >= 0; i--) {
            com.ixleza.pdfdoc.midlevel.PdfAction action = get(i).toMLPdfAction(catalog, writer);
            if (next != null) {
                action.getExtraEntries().put("Next", next);
            }
            next = action;
        }
        // Null for an empty list.
        return next;
    }

    @Override
    public RepairContext makeRepairContext(Object owner) {
        // Reuses the owner's context when the owner is one, so the list is checked within it.
        return owner instanceof RepairContext ? (RepairContext) owner : new RepairContext();
    }

    /**
     * The actions have no rules of their own to check.
     */
    @Override
    public void validate(ProblemList problems, RepairContext context) {
    }
}
