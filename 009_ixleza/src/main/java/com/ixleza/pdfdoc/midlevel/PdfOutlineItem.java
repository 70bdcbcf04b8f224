/*
 * Keeps one bookmark's dictionary entries as plain fields. Each @PdfProperty getter names a key,
 * and its flags and version say how that key is written. Setters do no checking, so the caller
 * keeps parent, next and prev consistent with the parent's first and last links.
 */
package com.ixleza.pdfdoc.midlevel;

import java.awt.Color;

/**
 * A bookmark: its title, style flags (1 italic, 2 bold), colour, siblings and action; its destination is in
 * the extra entries.
 */
public class PdfOutlineItem extends PdfOutlineNode {
    private String title;
    private int f;
    private Color c;
    private PdfOutlineNode parent;
    private PdfOutlineItem next;
    private PdfOutlineItem prev;

    @PdfProperty
    public final String getTitle() {
        return title;
    }

    public final void setTitle(String value) {
        title = value;
    }

    /**
     * OPTIONAL lets the key be left out while it holds its default; the key is marked as added in
     * version 1.4.
     */
    @PdfProperty(flags = 4, version = 1.4)
    public final int getF() {
        return f;
    }

    public final void setF(int value) {
        f = value;
    }

    @PdfProperty(flags = 4, version = 1.4)
    public final Color getC() {
        return c;
    }

    public final void setC(Color value) {
        c = value;
    }

    /**
     * Flag 1 (INDIRECT) writes the parent as a reference to its indirect object.
     */
    @PdfProperty(flags = 1)
    public final PdfOutlineNode getParent() {
        return parent;
    }

    public final void setParent(PdfOutlineNode value) {
        parent = value;
    }

    /**
     * Flags 5 combine INDIRECT and OPTIONAL: the sibling is written as a reference, and the key
     * can be omitted when there is none.
     */
    @PdfProperty(flags = 5)
    public final PdfOutlineItem getNext() {
        return next;
    }

    public final void setNext(PdfOutlineItem value) {
        next = value;
    }

    @PdfProperty(flags = 5)
    public final PdfOutlineItem getPrev() {
        return prev;
    }

    public final void setPrev(PdfOutlineItem value) {
        prev = value;
    }

    private PdfAction a;

    @PdfProperty(flags = 4, version = 1.1)
    public final PdfAction getA() {
        return a;
    }

    public final void setA(PdfAction value) {
        a = value;
    }
}
