/*
 * Holds a script's source text and writes it as a mid-level JavaScript action. The catalog and
 * writer passed in go unused.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.ActionType;
import com.ixleza.pdfdoc.midlevel.JavaScriptAction;
import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;

/**
 * Runs a script.
 */
public class PdfJavaScriptAction extends PdfAction {
    private final String code;

    public PdfJavaScriptAction(String code) {
        this.code = code;
    }

    public final String getCode() {
        return code;
    }

    /**
     * This reports the JavaScript action type whatever code is held.
     */
    public final ActionType getActionType() {
        return ActionType.JAVA_SCRIPT;
    }

    @Override
    public com.ixleza.pdfdoc.midlevel.PdfAction toMLPdfAction(PdfCatalog catalog, PdfDocumentWriter writer) {
        return new JavaScriptAction(code);
    }
}
