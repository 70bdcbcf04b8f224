package com.ixleza.pdfdoc.midlevel;

/**
 * What a written document must conform to: its PDF version and the rules of a standard such as PDF/A.
 */
public class DocumentDescriptor {
    private final double pdfVersion;

    /**
     * The version, such as 1.4, is kept as given.
     */
    public DocumentDescriptor(double pdfVersion) {
        this.pdfVersion = pdfVersion;
    }

    public final double getPdfVersion() {
        return pdfVersion;
    }

    /**
     * Every rule flag is false at this level, so no standard's rules apply.
     */
    public boolean getEnforceDocumentID() {
        return false;
    }

    public boolean getMakeOutputIntentAnICCColorSpace() {
        return false;
    }

    public boolean getPdfDocumentInformationMustMatchXMP() {
        return false;
    }

    public boolean getVisibleFontsMustBeEmbedded() {
        return false;
    }

    public boolean getEnforceColorProfileSettings() {
        return false;
    }
}
