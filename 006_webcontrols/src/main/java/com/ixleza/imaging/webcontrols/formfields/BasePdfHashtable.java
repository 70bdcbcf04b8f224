/*
 * A string-keyed map of property values. Its typed getters accept either the typed object or its
 * text, and its static helpers convert widget bounds and PDF colours to and from the forms kept in
 * the map. Colours are stored as #rrggbb or as comma-separated CMYK components and rebuilt through
 * PdfColorFactory.
 */
package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.pdfdoc.generating.annotations.BaseWidgetAnnotation;
import com.ixleza.pdfdoc.generating.color.PdfCmykColor;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.color.PdfGrayColor;
import com.ixleza.pdfdoc.generating.color.PdfRgbColor;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

/**
 * The properties of a PDF object by name, as a web control exchanges them.
 */
public abstract class BasePdfHashtable extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        // A Boolean is returned as it is; anything else goes through its text, so only a
        // case-insensitive "true" gives true, and a missing key gives false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(getString(key));
    }

    public double getDouble(String key) {
        Object value = get(key);
        // Numbers convert directly and a missing key gives 0. Other values are parsed from their
        // text, which throws NumberFormatException if the text is not a number.
        return value instanceof Number ? ((Number) value).doubleValue() : value == null ? 0 : Double.parseDouble(value.toString());
    }

    /**
     * The widget's bounds in points from the top left corner of its page.
     */
    protected static Rectangle2D GetRectangleForResolution(BaseWidgetAnnotation widget) {
        PdfBounds bounds = widget.getBounds();
        PdfBounds page = widget.getParentPage().getMediaBox();
        // Measures from the media box's left and top. A widget whose top is at 700, on a page
        // whose top is 792 and left is 0, lands at y = 92.
        return new Rectangle2D.Double(bounds.getLeft() - page.getLeft(), page.getTop() - bounds.getTop(),
                bounds.getWidth(), bounds.getHeight());
    }

    /**
     * The colour as #rrggbb (a CMYK colour converted), or null.
     */
    protected static String ColorToString(PdfColor color) {
        double r, g, b;
        if (color instanceof PdfRgbColor) {
            PdfRgbColor rgb = (PdfRgbColor) color;
            r = rgb.getR();
            g = rgb.getG();
            b = rgb.getB();
        } else if (color instanceof PdfGrayColor) {
            r = g = b = ((PdfGrayColor) color).getGray();
        } else if (color instanceof PdfCmykColor) {
            PdfCmykColor cmyk = (PdfCmykColor) color;
            // For C=0, M=1, Y=1, K=0.5: r = (1-0)(1-0.5) = 0.5 and g = b = 0, giving #800000.
            r = (1 - cmyk.getC()) * (1 - cmyk.getK());
            g = (1 - cmyk.getM()) * (1 - cmyk.getK());
            b = (1 - cmyk.getY()) * (1 - cmyk.getK());
        } else {
            return null;
        }
        // Each 0–1 component is scaled to 0–255. Math.round returns a long, which %02x formats.
        return String.format("#%02x%02x%02x", Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }

    protected static PdfColor StringToColor(String text) {
        // Color.decode also accepts other integer forms and throws NumberFormatException on text
        // it cannot read.
        return text == null ? null : PdfColorFactory.fromColor(Color.decode(text));
    }

    /**
     * The colour as c,m,y,k, or null.
     */
    protected static String CmykColorToString(PdfCmykColor color) {
        return color == null ? null : color.getC() + "," + color.getM() + "," + color.getY() + "," + color.getK();
    }

    protected static PdfColor StringToCmykColor(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        // Expects C, M, Y, K in the order CmykColorToString writes them. Fewer than four parts
        // throw ArrayIndexOutOfBoundsException.
        return PdfColorFactory.fromCmyk(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
    }
}
