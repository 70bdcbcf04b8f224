package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.FieldType;

/**
 * A choice field: a list or combo box.
 */
public class ChoiceFormField extends BaseFormField {
    @Override
    public FieldType getFieldType() {
        // Lists and combo boxes share this field type.
        return FieldType.CH;
    }
}
