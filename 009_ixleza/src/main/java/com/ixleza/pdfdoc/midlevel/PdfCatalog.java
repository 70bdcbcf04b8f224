/*
 * Mid-level form of the document catalog, whose properties carry flags and, for some, a PDF
 * version. It also keeps a queue of tasks. initializeFromDictionary runs those tasks once the base
 * class has read the file's dictionary, and then empties the queue.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.KidsList;

import java.util.ArrayList;

public class PdfCatalog extends FieldParent {
    private PdfPages pages;
    private PdfOutline outlines;

    @PdfProperty(flags = 1)
    public final PdfPages getPages() {
        return pages;
    }

    public final void setPages(PdfPages value) {
        pages = value;
    }

    private PermsDictionary perms;
    private KidsList outputIntents;
    private PdfStream metadata;
    private DestinationMap dests;
    private NameDictionary names;
    /**
     * Callers add tasks through getToDo. Each task runs at most once, after the catalog has been
     * read, and is then dropped.
     */
    private final ArrayList<Runnable> toDo = new ArrayList<Runnable>();

    @PdfProperty(flags = 8)
    public final PdfDictionaryType getType() {
        return PdfDictionaryType.CATALOG;
    }

    @PdfProperty(flags = 4, version = 1.5)
    public final PermsDictionary getPerms() {
        return perms;
    }

    public final void setPerms(PermsDictionary value) {
        perms = value;
    }

    @PdfProperty(flags = 4, version = 1.4)
    public final KidsList getOutputIntents() {
        return outputIntents;
    }

    public final void setOutputIntents(KidsList value) {
        outputIntents = value;
    }

    @PdfProperty(flags = 5, version = 1.4)
    public final PdfStream getMetadata() {
        return metadata;
    }

    public final void setMetadata(PdfStream value) {
        metadata = value;
    }

    @PdfProperty(flags = 5, version = 1.1)
    public final DestinationMap getDests() {
        return dests;
    }

    public final void setDests(DestinationMap value) {
        dests = value;
    }

    @PdfProperty(flags = 4, version = 1.2)
    public final NameDictionary getNames() {
        return names;
    }

    public final void setNames(NameDictionary value) {
        names = value;
    }

    /**
     * The tasks that wait for the catalog to be read; they run once it is.
     */
    public final ArrayList<Runnable> getToDo() {
        return toDo;
    }

    @Override
    public void initializeFromDictionary(PdfDocument document, PdfDictionary dict) {
        // Runs before the tasks, so they execute only after the dictionary has been read into the
        // catalog.
        super.initializeFromDictionary(document, dict);
        for (Runnable task : new ArrayList<Runnable>(toDo)) {
            task.run();
        }
        toDo.clear();
    }

    @PdfProperty(flags = 5)
    public final PdfOutline getOutlines() {
        return outlines;
    }

    public final void setOutlines(PdfOutline value) {
        outlines = value;
    }
}
