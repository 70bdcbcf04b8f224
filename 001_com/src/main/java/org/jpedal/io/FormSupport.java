package org.jpedal.io;

/**
 * the handling of a kind of form, where one is present
 */
public interface FormSupport {

    /**
     * PdfData.getFormSupport returns null, so callers must check before asking.
     */
    boolean isEnabled(int mode);
}
