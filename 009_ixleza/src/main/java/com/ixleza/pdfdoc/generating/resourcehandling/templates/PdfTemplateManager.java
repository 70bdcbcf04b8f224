package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;

/**
 * The drawing templates of a document, by their global names.
 */
public class PdfTemplateManager extends PdfResourceManager<PdfTemplateResource> {
    /**
     * Replaces any template already under the name.
     */
    public void add(String name, DrawingTemplate template) {
        add(name, new PdfTemplateResource(template));
    }

    /**
     * Adds the template under a new name.
     *
     * @return the name
     */
    public String add(DrawingTemplate template) {
        // Gives Template1, Template2 and so on.
        return addUnderNewName("Template", new PdfTemplateResource(template));
    }
}
