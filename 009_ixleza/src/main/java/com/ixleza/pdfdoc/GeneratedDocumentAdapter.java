/*
 * Lets a repair context work on a generated document. The page count comes from the document's
 * page list, and the options are one default RepairOptions made per adapter and returned on each
 * call.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.repair.RepairOptions;

/**
 * A generated document is repaired with the default options.
 */
class GeneratedDocumentAdapter implements DocumentAdapter {
    private final PdfGeneratedDocument document;
    private final RepairOptions options = new RepairOptions();

    GeneratedDocumentAdapter(PdfGeneratedDocument document) {
        this.document = document;
    }

    @Override
    public int getPageCount() {
        return document.getPages().size();
    }

    @Override
    public RepairOptions getRepairOptions() {
        return options;
    }
}
