package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.repair.RepairOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

/**
 * A PDF file opened for reading: its cross-reference table, trailer and objects, read when asked for.
 */
public class PdfDocument implements PdfContext {
    private final ImageInputStream stream;
    private final PdfFileParser parser;
    private final ProxyRegistry proxyCache = new ProxyRegistry(this);
    private final HashMap<ObjectEntry, Object> objects = new HashMap<ObjectEntry, Object>();
    private PdfTrailer trailer;
    private EncryptionDictionary encryption;
    private ObjectEntry encryptionEntry;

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
        openEncryption(password);
        trailer.initializeFromDictionary(this, trailer.getDictionary());
    }

    /**
     * Opens the document of the stream; the stream reference may be given a repaired copy of the stream.
     */
    public static PdfDocument createMLPdfDocument(String userPassword, String ownerPassword,
            RepairOptions repairOptions, AtomicReference<ImageInputStream> stream) throws IOException {
        return new PdfDocument(stream.get(), userPassword != null ? userPassword : ownerPassword);
    }

    /**
     * Reads the encryption dictionary and finds the file key with the password, as the user's password or else
     * as the owner's.
     */
    private void openEncryption(String password) {
        PdfObject ref = trailer.getDictionary().get("Encrypt");
        if (ref == null) {
            return;
        }
        if (ref instanceof PdfObjectDef) {
            encryptionEntry = getXrefTable().get(((PdfObjectDef) ref).getId(), ((PdfObjectDef) ref).getGeneration());
        }
        PdfObject dict = resolve(ref);
        if (!(dict instanceof PdfDictionary)) {
            throw new PdfException("the encryption dictionary is missing");
        }
        encryption = (EncryptionDictionary) FieldParent.fromFilePdfDict(this, (PdfDictionary) dict,
                EncryptionDictionary.class, encryptionEntry);
        String user = password == null ? "" : password;
        String[] recovered = new String[1];
        if (!PdfEncryption.isUserPasswordCorrect(user, encryption, trailer)) {
            if (!PdfEncryption.isOwnerPasswordCorrect(user, null, encryption, trailer, recovered)) {
                throw new PdfException("wrong password");
            }
            user = recovered[0];
        }
        encryption.setKey(PdfEncryption.computeEncryptionKey(user, encryption, trailer));
    }

    public final EncryptionDictionary getEncryption() {
        return encryption;
    }

    private PdfObject load(ObjectEntry entry) {
        boolean fresh = entry.getObj() == null;
        PdfObject obj = parser.parse(entry);
        if (fresh && obj != null && entry.getStreamID() == -1 && decrypts(entry)) {
            decryptStrings(obj, PdfEncryption.getCryptographer(encryption, this, entry.getID(), entry.getGeneration()));
        }
        return obj;
    }

    private boolean decrypts(ObjectEntry entry) {
        return encryption != null && encryption.getKey() != null && entry != null && entry != encryptionEntry;
    }

    private static void decryptStrings(PdfObject obj, Cryptographer cryptographer) {
        if (obj instanceof PdfLiteralString) {
            ((PdfLiteralString) obj).setData(cryptographer.decrypt(((PdfLiteralString) obj).getData()));
        } else if (obj instanceof HexUtil) {
            ((HexUtil) obj).setData(cryptographer.decrypt(((HexUtil) obj).getData()));
        } else if (obj instanceof PdfArray) {
            for (int i = 0; i < ((PdfArray) obj).length(); i++) {
                decryptStrings(((PdfArray) obj).get(i), cryptographer);
            }
        } else if (obj instanceof PdfDictionary) {
            for (PdfObject value : ((PdfDictionary) obj).getEntries().values()) {
                decryptStrings(value, cryptographer);
            }
        }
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
        return load(entry);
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
        PdfObject obj = load(entry);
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
            return decrypts(entry) ? PdfEncryption.getCryptographer(encryption, this, entry.getID(),
                    entry.getGeneration()).decrypt(data) : data;
        } catch (IOException e) {
            throw new PdfException("cannot read a stream: " + e.getMessage());
        }
    }

    /**
     * Whether the object was built from one of the document's objects.
     */
    public boolean isReferencedObject(Object obj) {
        return getXrefEntry(obj) != null;
    }

    /**
     * The entry of the object the given one was built from, or null.
     */
    public ObjectEntry getXrefEntry(Object obj) {
        for (Map.Entry<ObjectEntry, Object> e : objects.entrySet()) {
            if (e.getValue() == obj) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Adds the objects built from the document, with their entries, to a writer's references; an object the
     * writer already refers to keeps its entry.
     */
    public void copyReferencedObjects(Map<Object, ObjectEntry> references) {
        for (Map.Entry<ObjectEntry, Object> e : objects.entrySet()) {
            if (!references.containsKey(e.getValue())) {
                references.put(e.getValue(), e.getKey());
            }
        }
    }

    /**
     * The object a reference stands for, with the referenced object's entry put in the entry reference; any
     * other object itself.
     */
    public PdfObject dereferenceFileObjectIfNeeded(PdfObject obj, AtomicReference<ObjectEntry> entry) {
        if (!(obj instanceof PdfObjectDef) || ((PdfObjectDef) obj).getObject(null) != null) {
            return obj;
        }
        PdfObjectDef ref = (PdfObjectDef) obj;
        entry.set(getXrefTable().get(ref.getId(), ref.getGeneration()));
        return getObject(ref.getId(), ref.getGeneration());
    }
}
