/*
 * Round-trips an annotation border through a map. The first constructor flattens a colour, a
 * BorderStyle and an AnnotationBorder into named entries, the map constructor copies entries it
 * receives, and ImportInto writes them back onto the target objects. Only non-null sources add
 * their entries, so a table may lack the style or radius keys.
 */
package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.pdfdoc.generating.annotations.AnnotationBorder;
import com.ixleza.pdfdoc.generating.annotations.BorderStyle;
import com.ixleza.pdfdoc.generating.annotations.BorderStyleKind;
import com.ixleza.pdfdoc.generating.color.PdfColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A border's colour, style and corner radii by name.
 */
public class BorderHashtable extends BasePdfHashtable {
    private static final long serialVersionUID = 1L;

    public static final String ColorField = "color";

    public static final String WidthField = "width";

    public static final String StyleField = "style";

    public static final String DashField = "dash";

    public static final String RadiusXField = "radiusX";

    public static final String RadiusYField = "radiusY";

    public BorderHashtable(PdfColor color, BorderStyle style, AnnotationBorder border) {
        // The colour key is always added. Its value is null when the colour is null or is not RGB,
        // gray or CMYK.
        put(ColorField, ColorToString(color));
        if (style != null) {
            put(WidthField, style.getWidth());
            // The style kind is stored by enum name so that valueOf in ImportInto can restore it.
            put(StyleField, style.getStyleKind().name());
            if (style.getDashPattern() != null) {
                ArrayList<Double> dash = new ArrayList<Double>();
                for (Double length : style.getDashPattern()) {
                    dash.add(length);
                }
                put(DashField, dash);
            }
        }
        if (border != null) {
            put(RadiusXField, border.getHorizontalCornerRadius());
            put(RadiusYField, border.getVerticalCornerRadius());
        }
    }

    public BorderHashtable(HashMap hashmap) {
        putAll(hashmap);
    }

    public PdfColor getBorderColor() {
        return StringToColor(getString(ColorField));
    }

    /**
     * Sets the table's values on the style and the border, and the colour into color, each where it is not null.
     */
    public void ImportInto(AtomicReference<PdfColor> color, BorderStyle style, AnnotationBorder border) {
        if (color != null) {
            color.set(getBorderColor());
        }
        if (style != null) {
            // Width is set even when its key is absent; getDouble then yields 0.
            style.setWidth(getDouble(WidthField));
            if (get(StyleField) != null) {
                style.setStyleKind(BorderStyleKind.valueOf(getString(StyleField)));
            }
            // The dash is accepted only as a List, the form the constructor stores and JSON arrays
            // arrive in. Any other type leaves the pattern unchanged.
            if (get(DashField) instanceof List) {
                style.setDashPattern(AnnotationBorder.objectListDoubleEnumerator((List<?>) get(DashField)));
            }
        }
        if (border != null) {
            // Missing radii set the corners to 0 rather than leaving them as they were.
            border.setHorizontalCornerRadius(getDouble(RadiusXField));
            border.setVerticalCornerRadius(getDouble(RadiusYField));
        }
    }
}
