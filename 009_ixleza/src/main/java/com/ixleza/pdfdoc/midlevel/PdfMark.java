package com.ixleza.pdfdoc.midlevel;

/**
 * Marks on the parser's stack where an array or a dictionary begins.
 */
public class PdfMark extends PdfObject {
    /**
     * Which opening the mark stands for; the mark carries no other value.
     */
    private final MarkType markType;

    public PdfMark(MarkType markType) {
        this.markType = markType;
    }

    public final MarkType getMarkType() {
        return markType;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.MARK;
    }
}
