package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.NullableDouble;
import com.ixleza.pdfdoc.midlevel.ExplicitDestination;
import com.ixleza.pdfdoc.midlevel.FitMode;
import com.ixleza.pdfdoc.midlevel.PdfCatalog;

/**
 * A place in the document: a page, by its index, shown in a fit mode.
 */
public class PdfDestination {
    private final int pageIndex;
    private final FitMode fitMode;
    /**
     * Null keeps the window's current top.
     */
    private final Double top;

    public PdfDestination(int pageIndex, FitMode fitMode, Double top) {
        this.pageIndex = pageIndex;
        this.fitMode = fitMode;
        this.top = top;
    }

    /**
     * An action that shows the page with its contents' width fitted to the window.
     *
     * @param top the page coordinate at the window's top, or null to keep it
     */
    public static PdfAction fitBoundsWidthAction(int pageIndex, Double top) {
        return new PdfGoToAction(new PdfDestination(pageIndex, FitMode.FIT_BH, top));
    }

    /**
     * The destination on the catalog's page of the index.
     */
    public ExplicitDestination toMLDestination(PdfCatalog catalog) {
        // The index must name a kid of the catalog's page tree, so the pages must be in the
        // catalog before this is called.
        if (pageIndex < 0 || pageIndex >= catalog.getPages().getKids().size()) {
            throw new PdfException("no page " + pageIndex);
        }
        ExplicitDestination destination = new ExplicitDestination();
        destination.setPage(catalog.getPages().getKids().get(pageIndex));
        destination.setFitMode(fitMode);
        destination.setTop(new NullableDouble<Double>(top));
        return destination;
    }
}
