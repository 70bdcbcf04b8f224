package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.FieldType;

/**
 * The base of the button widgets.
 */
public abstract class BaseButtonWidgetAnnotation extends BaseWidgetAnnotation {
    @Override
    public FieldType getFieldType() {
        // Every button kind shares the field type BTN; subclasses need not override this.
        return FieldType.BTN;
    }
}
