/*
 * Describes a PDF image XObject stream with its size, bit depth, masks and colour space. The
 * constructor stores the Type and Subtype names as extra entries and starts with an empty filter
 * list. The colour space is kept in one of two forms: an enum family, or a KidsList when the file
 * gives an array. initializeProperty routes an array read from a file into that list, and
 * writeCustomProperty writes the list in place of the family when one is present.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.internals.KidsList;

import java.io.IOException;
import java.util.HashMap;

/**
 * An image XObject: its size, colour space (a family or an array), bits per component, filters and masks.
 */
public class PdfImageXObject extends PdfStream {
    private int width;
    private int height;
    private int bitsPerComponent;
    /**
     * NONE stands for no family; with no array either, writeCustomProperty writes no colour space
     * at all.
     */
    private ColorSpaceType colorSpace = ColorSpaceType.NONE;
    /**
     * When non-null, this array takes priority over colorSpace on writing.
     */
    private KidsList colorSpaceArray;
    private PdfImageXObject sMask;
    private PdfImageXObject mask;

    public PdfImageXObject() {
        getExtraEntries().put("Type", new PdfName("XObject"));
        getExtraEntries().put("Subtype", new PdfName("Image"));
        // The filter list starts empty rather than null.
        setFilter(new KidsList());
    }

    @PdfProperty
    public final int getWidth() {
        return width;
    }

    public final void setWidth(int value) {
        width = value;
    }

    @PdfProperty
    public final int getHeight() {
        return height;
    }

    public final void setHeight(int value) {
        height = value;
    }

    @PdfProperty(flags = 4)
    public final int getBitsPerComponent() {
        return bitsPerComponent;
    }

    public final void setBitsPerComponent(int value) {
        bitsPerComponent = value;
    }

    /**
     * The colour space family; written as the array when there is one.
     */
    @PdfProperty(flags = 6)
    public final ColorSpaceType getColorSpace() {
        return colorSpace;
    }

    public final void setColorSpace(ColorSpaceType value) {
        colorSpace = value;
    }

    public final KidsList getColorSpaceArray() {
        return colorSpaceArray;
    }

    public final void setColorSpaceArray(KidsList value) {
        colorSpaceArray = value;
    }

    @PdfProperty(flags = 4)
    public final PdfImageXObject getSMask() {
        return sMask;
    }

    public final void setSMask(PdfImageXObject value) {
        sMask = value;
    }

    @PdfProperty(flags = 4)
    public final PdfImageXObject getMask() {
        return mask;
    }

    public final void setMask(PdfImageXObject value) {
        mask = value;
    }

    public static int defaultBitsPerComponent() {
        return 0;
    }

    @Override
    protected boolean writeCustomProperty(String name, Object value, PdfPropertyInfo info,
            HashMap<String, PdfPropertyValue> properties, ObjectEntry entry, PdfDocumentWriter writer)
            throws IOException {
        // The array form wins even when a family is also set; it writes the key, then the array,
        // and returns true to mark the property as handled.
        if (colorSpaceArray != null) {
            writeName(name, entry, writer);
            writeObject(colorSpaceArray, entry, writer, null);
            return true;
        }
        // Short-circuits to false without calling the base class when neither form is set;
        // otherwise the base class decides.
        return colorSpace != ColorSpaceType.NONE && super.writeCustomProperty(name, value, info, properties, entry,
                writer);
    }

    @Override
    protected void initializeProperty(PdfDocument document, String name, PropertyAccessor property,
            PdfPropertyInfo info, PdfObject pdfObject, boolean isChild, PdfDictionary dict, ObjectEntry entry) {
        // A reference is resolved first, so an indirect array is still recognised; without a
        // document, the raw object is tested as it is.
        PdfObject value = document == null ? pdfObject : document.resolve(pdfObject);
        // Only a ColorSpace given as an array goes into colorSpaceArray; a name, and every other
        // property, takes the inherited path.
        if (name.equals("ColorSpace") && value instanceof PdfArray) {
            colorSpaceArray = (KidsList) toValue(document, value, KidsList.class);
        } else {
            super.initializeProperty(document, name, property, info, pdfObject, isChild, dict, entry);
        }
    }
}
