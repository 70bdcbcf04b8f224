package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.pdfdoc.PdfDocumentType;
import com.ixleza.products.joltpdfencoder.JoltPdfEncoderProduct;

import java.util.List;

/**
 * The PDF encoder's settings, and the PDF version that its images need.
 */
public class PdfEncoder {
    private PdfDocumentType documentType = PdfDocumentType.PDF;

    public PdfEncoder() {
        // Every encoder checks the license when made.
        JoltPdfEncoderProduct.checkLicense();
    }

    public final PdfDocumentType getDocumentType() {
        return documentType;
    }

    public final void setDocumentType(PdfDocumentType documentType) {
        this.documentType = documentType;
    }

    /**
     * Whether PDF 1.4 holds the image so compressed: JPEG 2000 and 16-bit samples came with PDF 1.5.
     */
    public boolean isPdf14Compatible(AtalaImage image, PdfCompression compression) {
        // For example, an image with 16 bits per channel needs PDF 1.5, whatever its compression.
        return compression != PdfCompression.JPX && PixelFormatUtilities.bitsPerChannel(image.getPixelFormat()) < 16;
    }

    /**
     * An empty list counts as PDF 1.4 compatible.
     */
    public boolean imagesArePdf14Compatible(List<PdfImage> images) {
        for (PdfImage image : images) {
            if (!isPdf14Compatible(image.getImage(), image.getCompression())) {
                return false;
            }
        }
        return true;
    }
}
