/*
 * Two kinds of mark, DICTIONARY and ARRAY, with no data attached.
 */
package com.ixleza.pdfdoc.midlevel;

public enum MarkType {
    DICTIONARY, ARRAY
}
