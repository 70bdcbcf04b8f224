package com.ixleza.pdfdoc.generating.templates;

/**
 * What a drawing template is, besides a form: a transparency group.
 */
public enum TemplateKind {
    /**
     * Held in an EnumSet, so a template with no kind is just a form.
     */
    TRANSPARENCY
}
