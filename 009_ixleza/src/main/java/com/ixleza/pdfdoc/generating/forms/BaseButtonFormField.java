package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.FieldType;

/**
 * The base of the button fields.
 */
public abstract class BaseButtonFormField extends BaseFormField {
    @Override
    public FieldType getFieldType() {
        // Check box, radio and push button fields all inherit this one field type.
        return FieldType.BTN;
    }
}
