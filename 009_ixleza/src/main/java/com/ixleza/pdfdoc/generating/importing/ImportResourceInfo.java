package com.ixleza.pdfdoc.generating.importing;

import com.ixleza.pdfdoc.midlevel.PdfResources;

/**
 * The resources of imported content, whose names new resources must not take.
 */
public class ImportResourceInfo {
    private final PdfResources resources;

    public ImportResourceInfo(PdfResources resources) {
        // Kept as a reference, so names read later reflect any later change to those resources.
        this.resources = resources;
    }

    public final PdfResources getResources() {
        return resources;
    }
}
