package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.FieldType;

/**
 * A field of no type of its own, such as a node that only holds other fields.
 */
public class GenericFormField extends BaseFormField {
    @Override
    public FieldType getFieldType() {
        // Null stands for no field type, so callers must allow for it.
        return null;
    }
}
