/*
 * Exposes a PDF document through the DocumentAdapter interface: the page count is the size of its
 * page list, and its repair options are passed straight through.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.repair.RepairOptions;

class PdfDocumentAdapter implements DocumentAdapter {
    private final PdfDocument document;

    PdfDocumentAdapter(PdfDocument document) {
        this.document = document;
    }

    @Override
    public int getPageCount() {
        return document.getPages().size();
    }

    @Override
    public RepairOptions getRepairOptions() {
        return document.getRepairOptions();
    }
}
