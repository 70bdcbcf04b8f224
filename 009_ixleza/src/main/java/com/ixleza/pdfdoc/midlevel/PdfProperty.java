package com.ixleza.pdfdoc.midlevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter whose property is a key of the object's PDF dictionary; the key is the property's name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PdfProperty {
    /**
     * The {@link PdfPropertyInfo} flags.
     */
    int flags() default 0;

    /**
     * The PDF version that introduced the key, or 0.
     */
    double version() default 0;

    /**
     * The element type of a set of flags.
     */
    Class<?> elementClass() default Object.class;
}
