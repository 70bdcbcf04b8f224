package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.repair.RepairOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

/**
 * A PDF file opened for reading: its cross-reference table, trailer and objects, read when asked for.
 */
public class PdfDocument {
    private final ImageInputStream stream;
    private final PdfFileParser parser;
    private final ProxyRegistry proxyCache = new ProxyRegistry(this);
    private final HashMap<ObjectEntry, Object> objects = new HashMap<ObjectEntry, Object>();
    private PdfTrailer trailer;

    public PdfDocument(ImageInputStream stream) {
        this(stream, null);
    }

    public PdfDocument(ImageInputStream stream, String password) {
        this(stream, password, false);
    }

    private PdfDocument(ImageInputStream stream, String password, boolean allowLegacy) {
        this.stream = stream;
        parser = new PdfFileParser(this, stream, allowLegacy);
        parser.parsePdfFile();
        trailer = parser.getTrailer();
        trailer.initializeFromDictionary(this, trailer.getDictionary());
    }

    /**
     * Opens the document of the stream; the stream reference may be given a repaired copy of the stream.
     */
    public static PdfDocument createMLPdfDocument(String userPassword, String ownerPassword,
            RepairOptions repairOptions, AtomicReference<ImageInputStream> stream) throws IOException {
        return new PdfDocument(stream.get(), userPassword != null ? userPassword : ownerPassword);
    }

    public final ImageInputStream getStream() {
        return stream;
    }

    public final XrefTable getXrefTable() {
        return parser.getXrefTable();
    }

    public final PdfTrailer getTrailer() {
        return trailer;
    }

    public final PdfCatalog getCatalog() {
        return trailer.getRoot();
    }

    public final ProxyRegistry getProxyCache() {
        return proxyCache;
    }

    /**
     * The pages in the order of the page tree.
     */
    public List<PdfPage> getPages() {
        List<PdfPage> pages = new ArrayList<PdfPage>();
        if (getCatalog() != null && getCatalog().getPages() != null) {
            addPages(getCatalog().getPages(), pages, new HashSet<PdfPages>());
        }
        return pages;
    }

    private void addPages(PdfPages node, List<PdfPage> pages, HashSet<PdfPages> visited) {
        if (!visited.add(node)) {
            throw new PdfException("the page tree has a cycle");
        }
        for (ObjectProxy kid : node.getKids()) {
            PdfObject dict = kid.getObject(PdfObject.class);
            PdfObject type = dict instanceof PdfDictionary ? ((PdfDictionary) dict).get("Type") : null;
            if (type instanceof PdfName && ((PdfName) type).getValue().equals("Pages")) {
                addPages(kid.getObject(PdfPages.class), pages, visited);
            } else {
                pages.add(kid.getObject(PdfPage.class));
            }
        }
    }

    /**
     * The object with the number and generation, or null when the file has none.
     */
    public PdfObject getObject(int id, int generation) {
        ObjectEntry entry = getXrefTable().get(id, generation);
        if (entry == null || entry.getIsFree()) {
            return null;
        }
        return parser.parse(entry);
    }

    /**
     * The object as the class: a PDF object class gives the object as read, a mid-level class the object built
     * from it (one per object).
     */
    public <T> T getObject(int id, int generation, Class<T> cls) {
        ObjectEntry entry = getXrefTable().get(id, generation);
        if (entry == null || entry.getIsFree()) {
            return null;
        }
        Object built = objects.get(entry);
        if (cls.isInstance(built)) {
            return cls.cast(built);
        }
        PdfObject obj = parser.parse(entry);
        if (cls.isInstance(obj) || obj == null) {
            return cls.isInstance(obj) ? cls.cast(obj) : null;
        }
        if (!(obj instanceof PdfDictionary) || !FieldParent.class.isAssignableFrom(cls)) {
            return cls.cast(FieldParent.toValue(this, obj, cls));
        }
        return cls.cast(FieldParent.fromFilePdfDict(this, (PdfDictionary) obj, cls, entry));
    }

    final void registerObject(ObjectEntry entry, Object obj) {
        objects.put(entry, obj);
    }

    /**
     * The object a reference stands for; any other object itself.
     */
    public PdfObject resolve(PdfObject obj) {
        if (obj instanceof PdfObjectDef && ((PdfObjectDef) obj).getObject(null) == null) {
            return ((PdfObjectDef) obj).getObject(this);
        }
        return obj;
    }

    /**
     * The data of a stream as stored in the file.
     *
     * @param entry the stream's cross-reference entry
     */
    public byte[] readStreamData(PdfDictionary dict, ObjectEntry entry) {
        PdfObject length = resolve(dict.get("Length"));
        if (!(length instanceof PdfNumber)) {
            throw new PdfException("a stream has no Length");
        }
        try {
            long position = stream.getStreamPosition();
            byte[] data = PdfStream.readRaw(stream, dict.getStreamStart(), ((PdfNumber) length).getIValue());
            stream.seek(position);
            return data;
        } catch (IOException e) {
            throw new PdfException("cannot read a stream: " + e.getMessage());
        }
    }
}
