package com.ixleza.pdfdoc.midlevel;

/**
 * The base of the markup annotations.
 */
public class MarkupAnnotation extends Annotation {
}
