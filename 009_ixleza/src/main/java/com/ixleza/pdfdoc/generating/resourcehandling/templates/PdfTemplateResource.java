package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResource;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;

/**
 * A drawing template held as a document resource, with the form made for it once.
 */
public class PdfTemplateResource extends PdfResource {
    private final DrawingTemplate template;
    /**
     * Null until setFormHolder is called; nothing here builds the form.
     */
    private FormHolder formHolder;

    public PdfTemplateResource(DrawingTemplate template) {
        this.template = template;
    }

    public final DrawingTemplate getTemplate() {
        return template;
    }

    public final FormHolder getFormHolder() {
        return formHolder;
    }

    public final void setFormHolder(FormHolder value) {
        formHolder = value;
    }
}
