package com.ixleza.pdfdoc.actions;

/**
 * The actions of a form field or annotation for its trigger events.
 */
public class AnnotationAdditionalActions {
    /**
     * Created with the object and final, so the getter never returns null.
     */
    private final PdfActionList onFieldValueChanging = new PdfActionList();

    /**
     * The actions run while the field's value is being changed.
     */
    public final PdfActionList getOnFieldValueChanging() {
        return onFieldValueChanging;
    }
}
