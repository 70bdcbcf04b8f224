package com.ixleza.pdfdoc.generating.rendering;

/**
 * Maps one name to another, such as a global resource name to a local one.
 */
public interface StringMappingFunc {
    /**
     * A mapping may ignore its input, as the one in toDAString does to force a single font name.
     */
    String map(String value);
}
