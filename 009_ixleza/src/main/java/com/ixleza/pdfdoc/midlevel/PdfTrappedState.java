package com.ixleza.pdfdoc.midlevel;

/**
 * The Trapped entry of the document information, named as in the file; Absent when there is none.
 */
public enum PdfTrappedState {
    /**
     * Unknown is a value written in the file; Absent means the key is left out.
     */
    True, False, Unknown, Absent
}
