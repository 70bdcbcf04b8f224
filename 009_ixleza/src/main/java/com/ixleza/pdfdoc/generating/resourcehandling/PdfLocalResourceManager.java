/*
 * Maps global resource names to local ones for one page or form, caching each mapping so that a
 * global resource is added to the provider at most once per manager. Subclasses test whether a
 * global resource exists and build the object stored under its local name.
 */
package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.pdfdoc.PdfException;

import java.util.HashMap;

/**
 * Gives the local names under which a page or form uses global resources, making their mid-level objects.
 */
public abstract class PdfLocalResourceManager<T> {
    private final ResourceProvider<T> resources;
    private final HashMap<String, String> localNames = new HashMap<String, String>();

    protected PdfLocalResourceManager(ResourceProvider<T> resources) {
        this.resources = resources;
    }

    /**
     * An unknown global name throws PdfException and caches nothing; a known one is added under
     * getPrefix.
     */
    public String localResourceNameForGlobalResource(String globalName, GlobalResources globalResources) {
        String localName = localNames.get(globalName);
        if (localName == null) {
            if (!hasResource(globalName, globalResources)) {
                throw new PdfException("no resource " + globalName);
            }
            localName = resources.add(getPrefix(), makeMLPdfObjectForGlobalResource(globalName, globalResources));
            localNames.put(globalName, localName);
        }
        return localName;
    }

    protected String getPrefix() {
        return "R";
    }

    protected abstract T makeMLPdfObjectForGlobalResource(String globalName, GlobalResources globalResources);

    protected abstract boolean hasResource(String globalName, GlobalResources globalResources);
}
