package com.ixleza.pdfdoc.generating;

import java.util.ArrayList;
import java.util.List;

/**
 * A document built page by page.
 */
public class PdfGeneratedDocument {
    private final List<Object> pages = new ArrayList<Object>();

    public List<Object> getPages() {
        return pages;
    }
}
