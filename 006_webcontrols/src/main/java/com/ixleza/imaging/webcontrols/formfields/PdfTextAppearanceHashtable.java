package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A text appearance's font, size and colour by name.
 */
public class PdfTextAppearanceHashtable extends BasePdfHashtable {
    private static final long serialVersionUID = 1L;

    public static final String FontNameField = "fontName";

    public static final String FontSizeField = "fontSize";

    public static final String ColorField = "color";

    /**
     * The table of the appearance, or of the form's default appearance when it is null.
     */
    public PdfTextAppearanceHashtable(PdfTextAppearance appearance, PdfTextAppearance formAppearance,
            PdfBounds bounds, PdfResourceManager fonts) {
        // The given appearance wins over the form's. When both are null the table stays empty.
        PdfTextAppearance text = appearance != null ? appearance : formAppearance;
        if (text != null) {
            put(FontNameField, text.getFontName());
            put(FontSizeField, text.getFontSize());
            // The colour is kept as the string ColorToString gives, and ImportInto reads it back
            // with StringToColor.
            put(ColorField, ColorToString(text.getFillColor()));
        }
    }

    public PdfTextAppearanceHashtable(HashMap hashmap) {
        putAll(hashmap);
    }

    /**
     * Sets the table's values on the appearance (a new one when it holds none), the font added to the fonts
     * unless they hold it.
     */
    public void ImportInto(AtomicReference<PdfTextAppearance> appearance, PdfFontManager fonts) throws IOException {
        // An appearance that is already held is changed in place, not replaced.
        PdfTextAppearance text = appearance.get() != null ? appearance.get() : new PdfTextAppearance();
        String fontName = getString(FontNameField);
        // A missing font name clears the font instead of adding one to the fonts.
        text.setFontName(fontName == null ? null : fonts.addFromFontName(fontName));
        text.setFontSize(getDouble(FontSizeField));
        text.setFillColor(StringToColor(getString(ColorField)));
        // The reference is set even when it already held the appearance, so it always holds the
        // result.
        appearance.set(text);
    }
}
