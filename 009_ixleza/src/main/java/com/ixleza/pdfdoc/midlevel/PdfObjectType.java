/*
 * Type tags for PDF values, indirect definitions, stack marks and executable content words.
 */
package com.ixleza.pdfdoc.midlevel;

public enum PdfObjectType {
    NULL, BOOLEAN, NUMBER, STRING, BINARY_DATA, NAME, ARRAY, DICTIONARY, STREAM, OBJECT_DEF, MARK, PROCEDURE
}
