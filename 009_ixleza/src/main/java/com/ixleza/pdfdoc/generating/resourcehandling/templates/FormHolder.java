package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import com.ixleza.pdfdoc.midlevel.MLPdfForm;

/**
 * The form XObject made for a template.
 */
public class FormHolder {
    private final MLPdfForm form;

    /**
     * Holds the form itself; it is not copied.
     */
    public FormHolder(MLPdfForm form) {
        this.form = form;
    }

    public final MLPdfForm getForm() {
        return form;
    }
}
