package com.ixleza.pdfdoc.generating.forms;

/**
 * A push button field.
 */
public class PushButtonFormField extends BaseButtonFormField {
}
