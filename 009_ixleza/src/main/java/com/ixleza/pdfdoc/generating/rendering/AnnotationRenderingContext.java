package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.midlevel.ObjectProxy;
import com.ixleza.pdfdoc.midlevel.PdfCatalog;

/**
 * What an annotation projects its properties with: the mid-level page it is on, the resources of the content the
 * page imported, and the catalog being written.
 */
public class AnnotationRenderingContext {
    /**
     * All three are fixed at construction, so one context serves the whole projection of an
     * annotation.
     */
    private final ObjectProxy proxy;
    /**
     * Holds the names that the page's imported content already uses, which new resources the
     * annotation adds must avoid.
     */
    private final ImportResourceInfo pageImportResourceInfo;
    private final PdfCatalog catalog;

    public AnnotationRenderingContext(ObjectProxy proxy, ImportResourceInfo pageImportResourceInfo, PdfCatalog catalog) {
        this.proxy = proxy;
        this.pageImportResourceInfo = pageImportResourceInfo;
        this.catalog = catalog;
    }

    public final ObjectProxy getProxy() {
        return proxy;
    }

    public final ImportResourceInfo getPageImportResourceInfo() {
        return pageImportResourceInfo;
    }

    public final PdfCatalog getCatalog() {
        return catalog;
    }
}
