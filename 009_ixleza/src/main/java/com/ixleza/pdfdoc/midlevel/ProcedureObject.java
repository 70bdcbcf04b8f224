/*
 * Wraps a method delegate as a procedure: execute hands the parser to the delegate, and isTerminal
 * returns the flag fixed at construction.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.MethodDelegate;

/**
 * A procedure that calls a method taking the parser.
 */
public class ProcedureObject extends PdfProcedure {
    private final MethodDelegate method;
    /**
     * Set once in the constructor and never changed afterwards.
     */
    private final boolean terminal;

    public ProcedureObject(MethodDelegate method, boolean terminal) {
        this.method = method;
        this.terminal = terminal;
    }

    @Override
    public void execute(PdfContentParser parser) {
        method.invoke(parser);
    }

    @Override
    public boolean isTerminal() {
        return terminal;
    }
}
