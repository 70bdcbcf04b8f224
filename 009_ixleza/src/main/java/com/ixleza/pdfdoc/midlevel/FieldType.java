package com.ixleza.pdfdoc.midlevel;

/**
 * The form field types: button, text, choice, signature.
 */
public enum FieldType {
    /**
     * A number read as this type picks the constant by ordinal, so BTN is 0.
     */
    BTN, TX, CH, SIG
}
