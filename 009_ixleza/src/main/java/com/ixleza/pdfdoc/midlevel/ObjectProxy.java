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

    /**
     * The object as the given class (a PDF object class or a mid-level class).
     */
    public final <T> T getObject(Class<T> cls) {
        return document.getObject(entry.getID(), entry.getGeneration(), cls);
    }

    private PdfPage page;

    /**
     * A proxy for a page made for writing.
     */
    public ObjectProxy(PdfPage page) {
        // A page proxy has no document or entry; getPage returns the page itself.
        this(null, null);
        this.page = page;
    }

    /**
     * The proxy of a destination that names no page.
     */
    public static ObjectProxy emptyPage(PdfDocument document) {
        // With a null entry, getXrefEntry gives null and getPage gives null.
        return new ObjectProxy(document, null);
    }

    public final ObjectEntry getXrefEntry() {
        return entry;
    }

    /**
     * The page: the one made for writing, else the document's object read as a page.
     */
    public final PdfPage getPage() {
        // With no page and a null entry this gives null rather than calling getObject, which would
        // dereference the null entry.
        return page != null || entry == null ? page : getObject(PdfPage.class);
    }

    /**
     * The proxy this one was copied from; a proxy that was not copied is its own source.
     */
    public final ObjectProxy getSourceProxy() {
        // Always this; this class tracks no copy.
        return this;
    }
}
