package org.jpedal.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.StreamObject;
import org.jpedal.utils.LogWriter;

/**
 * the objects of an open PDF file
 */
public class PdfData {

    private final PDDocument document;

    PdfData(final PDDocument document) {
        this.document = document;
    }

    /** no other kind of form is handled than the AcroForm */
    public FormSupport getFormSupport() {
        // Always null; callers need a null check.
        return null;
    }

    /** the AcroForm dictionary of the document, or null */
    public PdfDictionary getFormDictionary() {
        // /AcroForm may be an indirect reference or a dictionary written inline in the catalog.
        final COSBase form = document.getDocumentCatalog().getCOSObject().getItem(COSName.ACRO_FORM);
        if (form instanceof COSObject) {
            // An indirect form gets only its key; its values are filled in later through
            // ObjectReader.
            return new PdfDictionary(((COSObject) form).getKey(), null);
        }
        // An inline form has no key, so ObjectReader leaves it as it is.
        return form instanceof COSDictionary ? new PdfDictionary(null, (COSDictionary) form) : null;
    }

    /** the object of a reference, or null */
    COSBase getObject(final PdfDictionary ref) {
        // A dictionary without a key gives null without touching the document.
        final COSObject object = ref.getKey() == null ? null : document.getDocument().getObjectFromPool(ref.getKey());
        return object == null ? null : object.getObject();
    }

    /** fill in the decoded data of the stream the object refers to */
    public void readStream(final StreamObject stream) {
        final COSBase object = getObject(stream);
        // Objects that are not streams are ignored.
        if (object instanceof COSStream) {
            // PDFBox decodes the stream's filters; try-with-resources closes the stream even when
            // reading fails.
            try (InputStream in = ((COSStream) object).createInputStream()) {
                stream.setStreamData(in.readAllBytes());
            } catch (final IOException e) {
                if (LogWriter.isOutput()) {
                    LogWriter.writeLog(e.getMessage());
                }
            }
        }
    }
}
