package com.ixleza.pdfdoc;

/**
 * Whether the document has been trapped; NONE leaves the entry out.
 */
public enum PdfTrapSetting {
    /**
     * Only NONE leaves the entry out; UNKNOWN is still a value.
     */
    NONE, TRUE, FALSE, UNKNOWN
}
