/*
 * Resolves a page's colour spaces against the document's colour space manager, storing the shared
 * holder itself under the local name.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfLocalResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.ResourceProvider;

/**
 * Gives the local names of the colour spaces a page or form uses.
 */
public class PdfLocalColorSpaceManager extends PdfLocalResourceManager<ColorSpaceHolder> {
    public PdfLocalColorSpaceManager(ResourceProvider<ColorSpaceHolder> resources) {
        super(resources);
    }

    @Override
    protected ColorSpaceHolder makeMLPdfObjectForGlobalResource(String globalName, GlobalResources globalResources) {
        // The base class calls this only after hasResource returned true, so this lookup finds the
        // resource.
        return globalResources.getColorSpaces().get(globalName).getColorSpaceHolder();
    }

    @Override
    protected boolean hasResource(String globalName, GlobalResources globalResources) {
        return globalResources.getColorSpaces().contains(globalName);
    }
}
