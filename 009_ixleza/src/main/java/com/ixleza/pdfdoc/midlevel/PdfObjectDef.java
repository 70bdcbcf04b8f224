package com.ixleza.pdfdoc.midlevel;

/**
 * An indirect object: its definition (<code>n g obj ... endobj</code>) holds the object, a reference
 * (<code>n g R</code>) holds none until it is resolved.
 */
public class PdfObjectDef extends PdfObject {
    private final int id;
    private final int generation;
    /**
     * Stays null for a reference until set.
     */
    private PdfObject object;

    public PdfObjectDef(int id, int generation) {
        this.id = id;
        this.generation = generation;
    }

    public final int getId() {
        return id;
    }

    public final int getGeneration() {
        return generation;
    }

    /**
     * The object; a reference is resolved through the document when one is given.
     */
    public final PdfObject getObject(PdfDocument document) {
        // A stored object comes first; with no document an unresolved reference gives null.
        if (object == null && document != null) {
            return document.getObject(id, generation);
        }
        return object;
    }

    public final void setObject(PdfObject value) {
        object = value;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.OBJECT_DEF;
    }

    @Override
    public String toString() {
        // Always the reference form, also for a definition.
        return id + " " + generation + " R";
    }
}
