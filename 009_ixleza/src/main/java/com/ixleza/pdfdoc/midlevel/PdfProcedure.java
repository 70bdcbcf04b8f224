package com.ixleza.pdfdoc.midlevel;

/**
 * A word of the content that the parser executes instead of pushing.
 */
public abstract class PdfProcedure extends PdfObject {
    /**
     * Works on the parser's stack. For example, it pops its operands and pushes a result.
     */
    public abstract void execute(PdfContentParser parser);

    /**
     * Whether the parser stops after executing it.
     */
    public abstract boolean isTerminal();

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.PROCEDURE;
    }
}
