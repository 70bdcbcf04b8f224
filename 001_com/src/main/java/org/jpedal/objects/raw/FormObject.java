/*
 * Wraps a PDFBox form field's dictionary and object key, exposing the decoded text stored under a
 * key id.
 */
package org.jpedal.objects.raw;

import org.apache.pdfbox.pdmodel.interactive.form.PDField;

/**
 * a field of a form
 */
public class FormObject extends PdfDictionary {

    public FormObject(final PDField field) {
        super(field.getCOSObject().getKey(), field.getCOSObject());
    }

    public String getTextValue(final int id) {
        return getText(id);
    }
}
