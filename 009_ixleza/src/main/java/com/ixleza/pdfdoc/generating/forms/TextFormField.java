/*
 * A form field that reports TX as its field type and adds nothing else.
 */
package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.FieldType;

/**
 * A text field.
 */
public class TextFormField extends BaseFormField {
    @Override
    public FieldType getFieldType() {
        return FieldType.TX;
    }
}
