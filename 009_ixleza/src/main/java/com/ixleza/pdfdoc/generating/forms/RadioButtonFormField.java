package com.ixleza.pdfdoc.generating.forms;

/**
 * A radio button field.
 */
public class RadioButtonFormField extends BaseButtonFormField {
}
