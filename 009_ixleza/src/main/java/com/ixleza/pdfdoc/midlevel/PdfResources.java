package com.ixleza.pdfdoc.midlevel;

/**
 * A resource dictionary.
 */
public class PdfResources extends FieldParent {
    private ProcSet procSet;

    /**
     * Created on first use, so the getter never returns null.
     */
    public final ProcSet getProcSet() {
        if (procSet == null) {
            procSet = new ProcSet();
        }
        return procSet;
    }

    /**
     * The dictionary of all resources of the type, or null.
     */
    public Object getResourceClass(ResourceType resourceType) {
        Object value = getExtraEntries().get(resourceType.getKey());
        // A resource class given by reference is resolved to its dictionary. A direct one is
        // returned as it is.
        return value instanceof ObjectProxy ? ((ObjectProxy) value).getObject(FieldParent.class) : value;
    }

    /**
     * The resource of the type with the name, or null.
     */
    public Object getResource(ResourceType resourceType, String name) {
        Object resources = getResourceClass(resourceType);
        // Null when the type is missing or its value is not a dictionary object.
        return resources instanceof FieldParent ? ((FieldParent) resources).getExtraEntries().get(name) : null;
    }
}
