/*
 * Extends the form-field table with a widget's position and size, page rotation, colors, text
 * appearance, border, hidden and locked flags, and any JavaScript run when the field value
 * changes. One constructor captures these values from a BaseWidgetAnnotation. The other rebuilds a
 * table from a decoded map, turning the nested JSON objects for the text and border keys into
 * their own table types. ImportInto runs after the base class has restored names, flags and
 * children, and writes the stored values back onto a widget. Colors are kept both as a generic
 * string and as a CMYK string, and the widget's color type at import time decides which one is
 * read.
 */
package com.ixleza.imaging.webcontrols.formfields;

import static com.ixleza.internals.reflection.TypeCaster.as;

import com.ixleza.imaging.webcontrols.JSON.JsonObject;
import com.ixleza.pdfdoc.midlevel.ActionType;
import com.ixleza.pdfdoc.actions.PdfJavaScriptAction;
import com.ixleza.pdfdoc.generating.annotations.BaseWidgetAnnotation;
import com.ixleza.pdfdoc.generating.color.PdfCmykColor;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

abstract class WidgetFieldBase extends FormFieldBase {
    // Removes whitespace outside of single- and double-quoted strings.
    private String stripWhitespace(String scriptText) {
        StringBuilder stringBuilder = new StringBuilder(scriptText);

        Boolean inSingleQuotes = false;
        Boolean inDoubleQuotes = false;
        // Scans from the end, so deleting the character at i only shifts characters already
        // visited. A quote toggles its state unless the character before it is a backslash. For
        // example, a = "b c" becomes a="b c". Scanning back, the closing quote enters the string
        // and the inner space is kept. The opening quote leaves the string, and both spaces around
        // = are then removed.
        for (int i = stringBuilder.length() - 1; i >= 0; i--) {
            if (stringBuilder.charAt(i) == '"') {
                if (i == 0 || stringBuilder.charAt(i - 1) != '\\')
                    inDoubleQuotes = !inDoubleQuotes;
            } else if (stringBuilder.charAt(i) == '\'') {
                if (i == 0 || stringBuilder.charAt(i - 1) != '\\')
                    inSingleQuotes = !inSingleQuotes;
            } else if (!inSingleQuotes && !inDoubleQuotes
                    && Character.isWhitespace(stringBuilder.charAt(i))) {
                stringBuilder.delete(i, i + 1);
            }
        }
        return stringBuilder.toString();
    }

    public static String TextField;

    public static String BorderField;

    public static String WidthField;

    public static String HeightField;

    public static String ColorField;

    public static String CmykColorField;

    public static String BackgroundColorField;

    public static String CmykBackgroundColorField;

    public static String LeftField = "";

    public static String TopField = "";

    public static String HiddenField;

    public static String LockedField;

    public static String RotationField;

    public static String EventsField;

    public static String OnValueChangeField;

    protected WidgetFieldBase(PdfForm parent, GlobalResources resources,
            BaseWidgetAnnotation widget) {
        super(parent, resources, widget);

        Rectangle2D bounds = GetRectangleForResolution(widget);

        put(LeftField, bounds.getMinX());
        put(TopField, bounds.getMinY());
        put(WidthField, bounds.getWidth());
        put(HeightField, bounds.getHeight());
        put(RotationField, widget.getParentPage().getRotation().getValue());
        put(ColorField, ColorToString(widget.getColor()));
        // Each color is stored twice, once as a generic string and once through the CMYK cast, so
        // ImportInto can later restore whichever kind the widget holds.
        PdfCmykColor cmyk = (PdfCmykColor) as(widget.getColor(), PdfCmykColor.class);
        put(CmykColorField, CmykColorToString(cmyk));
        put(BackgroundColorField, ColorToString(widget.getBackgroundColor()));
        cmyk = (PdfCmykColor) as(widget.getBackgroundColor(), PdfCmykColor.class);
        put(CmykBackgroundColorField, CmykColorToString(cmyk));
        PdfTextAppearanceHashtable textAppearanceTable = new PdfTextAppearanceHashtable(
                widget.getDefaultTextAppearance(),
                parent.getDefaultAppearance(), widget.getBounds(),
                resources.getFonts());
        put(TextField, textAppearanceTable);
        BorderHashtable formBorder = new BorderHashtable(
                widget.getBorderColor(), widget.getBorderStyle(),
                widget.getBorder());
        put(BorderField, formBorder);
        put(HiddenField, widget.getHidden());
        put(LockedField, widget.getLocked());

        // Keeps only on-value-changing actions that are PdfJavaScriptAction instances with action
        // type JAVA_SCRIPT, and removes whitespace outside quotes from their code. The events
        // entry is written only when at least one script survives, so a widget without such
        // scripts has no events key at all.
        ArrayList<String> valueChange = new ArrayList<String>();
        for (int i = 0; i < widget.getAdditionalActions()
                .getOnFieldValueChanging().size(); i++) {
            if (widget.getAdditionalActions().getOnFieldValueChanging()
                    .get(i) instanceof PdfJavaScriptAction
                    && ((PdfJavaScriptAction) widget.getAdditionalActions()
                    .getOnFieldValueChanging().get(i))
                    .getActionType() == ActionType.JAVA_SCRIPT)
                valueChange.add(stripWhitespace(((PdfJavaScriptAction) widget
                        .getAdditionalActions().getOnFieldValueChanging()
                        .get(i)).getCode()));
        }
        if (valueChange.size() > 0) {
            Hashtable events = new Hashtable();
            events.put(OnValueChangeField, valueChange);
            put(EventsField, events);
        }
    }

    protected WidgetFieldBase(HashMap hashmap) {
        super(hashmap);

        // Each entry goes through ImportDictionaryEntry while the object is still being
        // constructed. An override in a subclass therefore runs before that subclass's own field
        // initializers.
        Set keys = hashmap.keySet();

        Iterator keySetIterator = keys.iterator();

        while (keySetIterator.hasNext()) {
            String key = (String) keySetIterator.next();
            DictionaryEntry entry = new DictionaryEntry(key, hashmap.get(key));

            ImportDictionaryEntry(entry);
        }
    }

    @Override
    public void ImportInto(PdfForm parent, FormElement element,
            GlobalResources resources) throws IOException {
        super.ImportInto(parent, element, resources);
        BaseWidgetAnnotation widget = (BaseWidgetAnnotation) as(element, BaseWidgetAnnotation.class);

        if (widget != null) {
            // The casts of the border and text entries rely on those keys holding BorderHashtable
            // and PdfTextAppearanceHashtable objects. The element constructor stores them that
            // way, and ImportDictionaryEntry converts them from JSON.
            BorderHashtable border = (BorderHashtable) get(BorderField);

            try {
                border.ImportInto(null, widget.getBorderStyle(),
                        widget.getBorder());
                widget.setBorderColor(border.getBorderColor());
                // The widget's current color, not the stored data, picks the source. A CMYK color
                // is replaced from the CMYK string; anything else, including null, is replaced
                // from the generic color string. The background color below follows the same rule.
                if (widget.getColor() != null
                        && widget.getColor() instanceof PdfCmykColor)
                    widget.setColor(StringToCmykColor(getString(CmykColorField)));
                else
                    widget.setColor(StringToColor(getString(ColorField)));
                if (widget.getBackgroundColor() != null
                        && widget.getBackgroundColor() instanceof PdfCmykColor)
                    widget.setBackgroundColor(StringToCmykColor(getString(CmykBackgroundColorField)));
                else
                    widget.setBackgroundColor(StringToColor(getString(BackgroundColorField)));
                PdfTextAppearanceHashtable text = (PdfTextAppearanceHashtable) get(TextField);
                // The current appearance is wrapped so that text.ImportInto can replace it.
                // Whatever the reference then holds is set back on the widget.
                AtomicReference<PdfTextAppearance> appearance = new AtomicReference<PdfTextAppearance>(
                        widget.getDefaultTextAppearance());
                text.ImportInto(appearance, resources.getFonts());
                widget.setDefaultTextAppearance(appearance.get());
                widget.setHidden(getBoolean(HiddenField));
                widget.setLocked(getBoolean(LockedField));
            } catch (IOException e) {
                throw e;
            }
        }
    }

    protected void ImportDictionaryEntry(DictionaryEntry entry) {
        // Text and border values arrive as JsonObject instances and are rebuilt as their table
        // types so that ImportInto's casts succeed. Every other value is stored unchanged under
        // the same key.
        if (TextField.equals(entry.Key)) {
            JsonObject encoded = (JsonObject) entry.Value;
            put(entry.Key, new PdfTextAppearanceHashtable(encoded.getHashMap()));
        } else if (BorderField.equals(entry.Key)) {
            JsonObject encoded = (JsonObject) entry.Value;
            put(entry.Key, new BorderHashtable(encoded.getHashMap()));
        } else
            put(entry.Key, entry.Value);
    }

    /**
     * The serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    // Field names are stored obfuscated and decoded when the class loads.
    static {
        WidthField = decode("");
        HeightField = decode("");
        ColorField = decode("");
        CmykColorField = decode("");
        BackgroundColorField = decode("");
        CmykBackgroundColorField = decode("");
        TextField = decode("");
        BorderField = decode("");
        HiddenField = decode("");
        LockedField = decode("");
        RotationField = decode("");
        EventsField = decode("");
        OnValueChangeField = decode("");
    }

    /**
     * Uses the same XOR scheme as FormFieldBase.decode but with its own five keys. For index 3, 3
     * % 5 = 3 picks key 86.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
            case 0:
                key = 54;
                break;
            case 1:
                key = 122;
                break;
            case 2:
                key = 42;
                break;
            case 3:
                key = 86;
                break;
            default:
                key = 35;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
