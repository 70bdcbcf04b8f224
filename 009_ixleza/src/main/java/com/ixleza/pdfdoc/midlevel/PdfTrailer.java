package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfParseException;

import java.security.SecureRandom;

/**
 * A trailer dictionary. Its references are resolved once the document that reads it is ready.
 */
public class PdfTrailer extends FieldParent {
    private PdfDictionary dictionary;
    private int size;
    private long prev;
    private PdfCatalog root;
    private PdfDocumentInformation info;
    private HexUtil[] id;

    /**
     * @param isFirst whether this is the newest trailer of the file, which must give the catalog
     */
    public static PdfTrailer createFrom(PdfDictionary dict, boolean isFirst) {
        // Only the newest trailer must have Root. Older trailers of updated files may omit it.
        if (isFirst && dict.get("Root") == null) {
            throw new PdfParseException("the trailer has no Root");
        }
        // Read with no document, so references stay unresolved until the reading document is
        // ready.
        PdfTrailer trailer = (PdfTrailer) fromFilePdfDict(null, dict, PdfTrailer.class, null);
        trailer.dictionary = dict;
        return trailer;
    }

    public final PdfDictionary getDictionary() {
        return dictionary;
    }

    @PdfProperty
    public final int getSize() {
        return size;
    }

    public final void setSize(int value) {
        size = value;
    }

    /**
     * The offset of the previous cross-reference section, or 0.
     */
    @PdfProperty(flags = 4)
    public final long getPrev() {
        return prev;
    }

    public final void setPrev(long value) {
        prev = value;
    }

    @PdfProperty(flags = 1)
    public final PdfCatalog getRoot() {
        return root;
    }

    public final void setRoot(PdfCatalog value) {
        root = value;
    }

    @PdfProperty(flags = 5)
    public final PdfDocumentInformation getInfo() {
        return info;
    }

    public final void setInfo(PdfDocumentInformation value) {
        info = value;
    }

    @PdfProperty(flags = 4)
    public final HexUtil[] getID() {
        return id;
    }

    public final void setID(HexUtil[] value) {
        id = value;
    }

    private EncryptionDictionary encrypt;

    /**
     * The default of Prev, which is 0: no previous section.
     */
    public static long defaultPrev() {
        return 0;
    }

    @PdfProperty(flags = 5)
    public final EncryptionDictionary getEncrypt() {
        return encrypt;
    }

    public final void setEncrypt(EncryptionDictionary value) {
        encrypt = value;
    }

    /**
     * Gives the document a new identifier: the first part stays when there is one, the second is new.
     */
    public final void generateAndAssignDocumentID() {
        byte[] seed = new byte[16];
        new SecureRandom().nextBytes(seed);
        // A random seed plus the time, hashed with MD5 into a 16-byte identifier.
        HexUtil fresh = new HexUtil(Cryptographer.md5Hash((System.nanoTime() + HexUtil.toText(seed)).getBytes()));
        // Keeping the first part keeps the document's permanent identifier. A file without one
        // gets the fresh value in both parts.
        id = new HexUtil[] { id != null && id.length > 0 ? id[0] : fresh, fresh };
    }
}
