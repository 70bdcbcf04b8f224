/*
 * Opens the stream once through the mid-level reader only to count its pages. It then creates one
 * PdfPage per index, each given this document, the stream and that index. The passwords and repair
 * options are kept and exposed through getters.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.repair.RepairOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

/**
 * A PDF document as a list of pages, each read from its source stream.
 */
public class PdfDocument {
    private final List<PdfPage> pages = new ArrayList<PdfPage>();
    private final String userPassword;
    private final String ownerPassword;
    private final RepairOptions repairOptions;

    public PdfDocument(ImageInputStream stream) throws IOException {
        this(stream, null, null, null);
    }

    public PdfDocument(ImageInputStream stream, String password) throws IOException {
        this(stream, password, null, null);
    }

    public PdfDocument(ImageInputStream stream, String userPassword, String ownerPassword,
            RepairOptions repairOptions) throws IOException {
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        this.repairOptions = repairOptions;
        // The reader receives the stream in an AtomicReference and may replace it. The pages
        // therefore get whatever stream is left there, which is not necessarily the one passed in.
        AtomicReference<ImageInputStream> source = new AtomicReference<ImageInputStream>(stream);
        int count = com.ixleza.pdfdoc.midlevel.PdfDocument
                .createMLPdfDocument(userPassword, ownerPassword, repairOptions, source).getPages().size();
        for (int i = 0; i < count; i++) {
            pages.add(new PdfPage(this, source.get(), i));
        }
    }

    public final List<PdfPage> getPages() {
        // Returns the live list, not a copy.
        return pages;
    }

    public final String getUserPassword() {
        return userPassword;
    }

    public final String getOwnerPassword() {
        return ownerPassword;
    }

    public final RepairOptions getRepairOptions() {
        return repairOptions;
    }
}
