package com.ixleza.pdfdoc.midlevel;

/**
 * Points a destination given by page index at that page once the catalog is read.
 */
class CatalogDestinationTask implements Runnable {
    private final ExplicitDestination destination;
    private final PdfCatalog catalog;
    private final int index;

    CatalogDestinationTask(ExplicitDestination destination, PdfCatalog catalog, int index, PdfDocument document,
            ExplicitDestination target) {
        // A non-null target is updated in place of the destination. The document is not kept.
        this.destination = target != null ? target : destination;
        this.catalog = catalog;
        this.index = index;
    }

    @Override
    public void run() {
        // A catalog without pages, or an index outside the kids, leaves the destination unchanged.
        if (catalog.getPages() != null && index >= 0 && index < catalog.getPages().getKids().size()) {
            destination.setPage(catalog.getPages().getKids().get(index));
        }
    }
}
