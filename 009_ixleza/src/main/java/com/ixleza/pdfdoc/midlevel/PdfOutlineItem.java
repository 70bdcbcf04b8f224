package com.ixleza.pdfdoc.midlevel;

import java.awt.Color;

/**
 * A bookmark: its title, style flags (1 italic, 2 bold), colour and siblings; its action or destination is
 * in the extra entries.
 */
public class PdfOutlineItem extends PdfOutlineNode {
    private String title;
    private int f;
    private Color c;
    private PdfOutlineNode parent;
    private PdfOutlineItem next;
    private PdfOutlineItem prev;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String value) {
        title = value;
    }

    public final int getF() {
        return f;
    }

    public final void setF(int value) {
        f = value;
    }

    public final Color getC() {
        return c;
    }

    public final void setC(Color value) {
        c = value;
    }

    public final PdfOutlineNode getParent() {
        return parent;
    }

    public final void setParent(PdfOutlineNode value) {
        parent = value;
    }

    public final PdfOutlineItem getNext() {
        return next;
    }

    public final void setNext(PdfOutlineItem value) {
        next = value;
    }

    public final PdfOutlineItem getPrev() {
        return prev;
    }

    public final void setPrev(PdfOutlineItem value) {
        prev = value;
    }
}
