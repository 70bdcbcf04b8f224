package com.ixleza.pdfdoc.generating;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;

import java.util.ArrayList;
import java.util.List;

/**
 * A document built page by page, with the resources its pages share.
 */
public class PdfGeneratedDocument {
    private final ArrayList<BasePage> pages = new ArrayList<BasePage>();
    private final GlobalResources resources = new GlobalResources();

    public final List<BasePage> getPages() {
        return pages;
    }

    public final GlobalResources getResources() {
        return resources;
    }
}
