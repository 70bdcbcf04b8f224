package org.jpedal.objects.raw;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSString;

/**
 * a dictionary of a PDF file, with its reference; its values are read by key id
 */
public class PdfDictionary {

    /** the keys by their ids */
    private static final Map<Integer, COSName> KEYS = Map.of(36, COSName.T);

    private final COSObjectKey key;

    private COSDictionary values;

    public PdfDictionary(final COSObjectKey key, final COSDictionary values) {
        this.key = key;
        this.values = values;
    }

    public COSObjectKey getKey() {
        return key;
    }

    /**
     * Replaces the dictionary that values are read from. The key stays as it was.
     */
    public void setValues(final COSDictionary values) {
        this.values = values;
    }

    /** the reference, as "12 0 R", or null for a direct object */
    public String getObjectRef() {
        // For example, number 12 and generation 0 give "12 0 R".
        return key == null ? null : key.getNumber() + " " + key.getGeneration() + " R";
    }

    /** the reference as it stands in the file */
    public byte[] getRawData() {
        // A direct object gives the bytes of "null", because String.valueOf turns a null reference
        // into that text.
        return String.valueOf(getObjectRef()).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** a name or string value, or null */
    public String getStringValue(final int id) {
        // An id not in KEYS, or a missing dictionary, gives null rather than throwing.
        return values == null || !KEYS.containsKey(id) ? null : values.getNameAsString(KEYS.get(id));
    }

    /** the bytes of a string value, or null */
    public byte[] getBytesValue(final int id) {
        final COSBase value = values == null || !KEYS.containsKey(id) ? null : values.getDictionaryObject(KEYS.get(id));
        // A name is not a COSString, so it gives null here, though getStringValue reads it.
        return value instanceof COSString ? ((COSString) value).getBytes() : null;
    }

    /** a text string value decoded, or null */
    protected String getText(final int id) {
        return values == null || !KEYS.containsKey(id) ? null : values.getString(KEYS.get(id));
    }
}
