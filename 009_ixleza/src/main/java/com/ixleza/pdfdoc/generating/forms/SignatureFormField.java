/*
 * A form field that reports SIG as its field type and adds nothing else.
 */
package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.FieldType;

/**
 * A signature field.
 */
public class SignatureFormField extends BaseFormField {
    @Override
    public FieldType getFieldType() {
        return FieldType.SIG;
    }
}
