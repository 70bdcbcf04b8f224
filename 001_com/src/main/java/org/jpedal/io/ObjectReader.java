package org.jpedal.io;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.raw.PdfDictionary;

/**
 * reads the objects of a PDF file by their references
 */
public class ObjectReader {

    private final PdfData data;

    public ObjectReader(final PdfData data) {
        this.data = data;
    }

    /** read in the values of a dictionary known so far only by its reference */
    public void readObject(final PdfDictionary dictionary) throws PdfException {
        // A dictionary without a key already holds its values and is left unchanged.
        if (dictionary.getKey() != null) {
            final COSBase object = data.getObject(dictionary);
            // A missing object or one of another type fails with the reference as the message.
            if (!(object instanceof COSDictionary)) {
                throw new PdfException(dictionary.getObjectRef());
            }
            dictionary.setValues((COSDictionary) object);
        }
    }
}
