package com.ixleza.pdfdoc.generating.exporting;

import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.LocalResources;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfResources;

/**
 * Names the resources that exported strings refer to, within the page's resources: the page renderer's local
 * resources become the page's resource dictionary when the page ends.
 */
public class ExportResourceManager {
    public ExportResourceManager(PdfDocumentWriter writer, PdfResources pageResources,
            ImportResourceInfo importResourceInfo) {
    }

    /**
     * Adds the global font to the page's local resources.
     *
     * @return its local name
     */
    public String aggregateFont(LocalResources localResources, GlobalResources globalResources, String fontName) {
        // The local name can differ from fontName, so content must refer to the returned name.
        return localResources.getFonts().localResourceNameForGlobalResource(fontName, globalResources);
    }
}
