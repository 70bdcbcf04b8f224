/*
 * A page dictionary whose resource lookups use only its own Resources entry. Both lookup methods
 * return null when the page has no resources, without consulting page-tree ancestors.
 */
package com.ixleza.pdfdoc.midlevel;

public class PdfPage extends FieldParent {
    private PdfResources resources;

    /**
     * Flag 8 writes the type as a name; with no setter, it is always PAGE.
     */
    @PdfProperty(flags = 8)
    public final PdfDictionaryType getType() {
        return PdfDictionaryType.PAGE;
    }

    @PdfProperty(flags = 4)
    public final PdfResources getResources() {
        return resources;
    }

    public final void setResources(PdfResources value) {
        resources = value;
    }

    public Object getResource(ResourceType resourceType, String name) {
        return resources == null ? null : resources.getResource(resourceType, name);
    }

    public Object getResourceClass(ResourceType resourceType) {
        return resources == null ? null : resources.getResourceClass(resourceType);
    }
}
