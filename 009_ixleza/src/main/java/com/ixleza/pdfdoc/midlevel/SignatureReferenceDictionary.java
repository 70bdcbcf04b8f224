/*
 * Models a signature reference dictionary whose type is fixed and which holds a transform method
 * and transform parameters. When a dictionary is read, getSuggestedType picks the concrete
 * parameters class from a name stored under another key of the same dictionary. It falls back to
 * the inherited choice for other properties, for a missing name or for an unmatched name.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class SignatureReferenceDictionary extends FieldParent {

    private static final String[] STRINGS;

    // the strings are stored XOR-encoded and decoded once when the class is loaded
    static {
        String[] encoded = {"", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 43;
                        break;
                    case 1:
                        key = 31;
                        break;
                    case 2:
                        key = 53;
                        break;
                    case 3:
                        key = 85;
                        break;
                    default:
                        key = 59;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            STRINGS[index] = new String(chars).intern();
        }
    }

    /**
     * Only the property path STRINGS[1] is special-cased. For it, the name under key STRINGS[3] in
     * dict is compared with three values, which select DocMdpTransformParams, UrTransformParams or
     * FieldMdpTransformParams.
     */
    @Override
    protected Class<?> getSuggestedType(PdfDocument document, String propertyPath,
        com.ixleza.internals.reflection.TypeDescriptor referencingClass,
        PdfObject pdfObject,
        PdfDictionary dict,
        ObjectEntry objectEntry)
    {
        if (!propertyPath.equals(STRINGS[1])) {
            return super.getSuggestedType(document, propertyPath, referencingClass, pdfObject,
                    dict, objectEntry);
        }

        PdfName filterName = dict.getAndDereference(PdfName.class, document, STRINGS[3], objectEntry);
        // Without a name there is nothing to choose from, so the inherited lookup decides.
        if (filterName == null) {
            return super.getSuggestedType(document, propertyPath, referencingClass, pdfObject,
                    dict, objectEntry);
        }
        if (STRINGS[0].equals(filterName.getValue())) {
            return DocMdpTransformParams.class;
        }

        if (STRINGS[4].equals(filterName.getValue())) {
            return UrTransformParams.class;
        }

        if (STRINGS[2].equals(filterName.getValue())) {
            return FieldMdpTransformParams.class;
        }

        return super.getSuggestedType(document, propertyPath, referencingClass, pdfObject,
                dict, objectEntry);
    }

    /**
     * The type is SIG_REF for every instance, and there is no setter.
     */
    @PdfProperty(flags=8)
    public final PdfDictionaryType getType() {
        return PdfDictionaryType.SIG_REF;
    }

    @PdfProperty(flags=8)
    public final TransformMethod getTransformMethod()  {
        return transformMethod;
    }

    public final void setTransformMethod(TransformMethod value) {
        transformMethod = value;
    }
    private TransformMethod transformMethod;

    /**
     * This property is declared with a different flags value from the two above. When a dictionary
     * is read, the class of the stored object may come from getSuggestedType.
     */
    @PdfProperty(flags=4)
    public final TransformParams  getTransformParams() {
        return transformParams;
    }

    public final void setTransformParams(TransformParams value) {
        transformParams = value;
    }

    private TransformParams transformParams;
}
