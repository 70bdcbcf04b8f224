package com.ixleza.pdfdoc.actions;

/**
 * The actions of a form field or annotation for its trigger events; none are set here.
 */
public class AnnotationAdditionalActions {
}
