/*
 * Looks each field up by name in a PDFBox AcroForm on every call; unknown names give null, an
 * empty string or no change, and an IOException on writing is only logged.
 */
package org.jpedal.objects.acroforms;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.utils.LogWriter;

/**
 * the fields of a document's form, by their names
 */
public class FormFields {

    private final PDAcroForm form;

    public FormFields(final PDAcroForm form) {
        this.form = form;
    }

    /** the field, or null */
    public FormObject getFormObject(final String name) {
        final PDField field = form.getField(name);
        // A new FormObject wraps the field on each call, so two calls for one name give two
        // distinct objects.
        return field == null ? null : new FormObject(field);
    }

    /** the value of a field, "" where it has none */
    public String getValue(final String name) {
        final PDField field = form.getField(name);
        return field == null ? "" : field.getValueAsString();
    }

    public void setValue(final String name, final String value) {
        final PDField field = form.getField(name);
        try {
            if (field != null) {
                field.setValue(value);
            }
        } catch (final IOException e) {
            if (LogWriter.isOutput()) {
                LogWriter.writeLog(e.getMessage());
            }
        }
    }
}
