package com.ixleza.pdfdoc.midlevel;

/**
 * The kinds of resource, by their key in a resource dictionary.
 */
public enum ResourceType {
    /**
     * The key is the case-sensitive entry name in a resource dictionary.
     */
    FONT("Font"), X_OBJECT("XObject"), EXT_G_STATE("ExtGState"), COLOR_SPACE("ColorSpace"), PATTERN("Pattern"),
    SHADING("Shading"), PROPERTIES("Properties");

    private final String key;

    ResourceType(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
