package com.ixleza.pdfdoc.midlevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a property whose values a document type restricts (to those of the class's static
 * restricted&lt;Name&gt;()).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PdfRestriction {
    /**
     * Kept at run time so it can be read by reflection; flags default to 0.
     */
    int flags() default 0;
}
