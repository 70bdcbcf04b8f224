package com.ixleza.pdfdoc.digitalsignatures;

/**
 * A signature to put in a document.
 */
public class BaseSignature {
    /**
     * The constructor does not check it for null.
     */
    private final CmsInformation cmsInformation;

    public BaseSignature(CmsInformation cmsInformation) {
        this.cmsInformation = cmsInformation;
    }

    public final CmsInformation getCmsInformation() {
        return cmsInformation;
    }
}
