package com.ixleza.pdfdoc.midlevel;

/**
 * An indirect object of a document that is read when it is asked for.
 */
public class ObjectProxy {
    private final PdfDocument document;
    private final ObjectEntry entry;

    public ObjectProxy(PdfDocument document, ObjectEntry entry) {
        this.document = document;
        this.entry = entry;
    }

    public final ObjectEntry getEntry() {
        return entry;
    }

    /**
     * The object as the given class (a PDF object class or a mid-level class).
     */
    public final <T> T getObject(Class<T> cls) {
        return document.getObject(entry.getID(), entry.getGeneration(), cls);
    }
}
