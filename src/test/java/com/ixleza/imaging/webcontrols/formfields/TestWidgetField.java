/*
 * A concrete subclass of WidgetFieldBase that only forwards its two constructors, so tests can
 * build a field table either from a widget annotation or from an existing key/value table.
 */
package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.pdfdoc.generating.annotations.BaseWidgetAnnotation;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import java.util.HashMap;

public class TestWidgetField extends WidgetFieldBase {
    public TestWidgetField(PdfForm form, GlobalResources resources, BaseWidgetAnnotation widget) {
        super(form, resources, widget);
    }

    public TestWidgetField(HashMap<String, Object> table) {
        super(table);
    }
}
