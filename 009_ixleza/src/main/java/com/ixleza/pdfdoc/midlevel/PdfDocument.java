/*
 * Opens a PDF from an ImageInputStream and reads its objects only when they are asked for. The
 * normal constructor lets PdfFileParser read the cross-reference table and trailer. The repair
 * constructor instead scans the whole file for n g obj headers, rebuilds the table, finds object
 * streams and the catalog, and makes an empty trailer if it finds none. Both set up decryption
 * from the Encrypt entry before the trailer is initialized. load parses objects on demand and
 * decrypts their strings on first read, and objects maps each entry to at most one mid-level
 * object built from it.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.repair.RepairProblemPolicy;
import com.ixleza.pdfdoc.repair.ProblemAction;
import com.ixleza.pdfdoc.repair.RepairAction;
import com.ixleza.pdfdoc.repair.RepairHandler;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.validation.ProblemEvent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.stream.ImageInputStream;

/**
 * A PDF file opened for reading: its cross-reference table, trailer and objects, read when asked for.
 */
public class PdfDocument implements PdfContext {
    private final ImageInputStream stream;
    /**
     * Matches an object header such as 12 0 obj. The \b keeps obj from matching the start of a
     * longer word such as objx.
     */
    private static final Pattern OBJECT_START = Pattern.compile("(\\d+)\\s+(\\d+)\\s+obj\\b");
    /**
     * Exactly one of parser and loader is set: parser for a file read normally, loader for a
     * rebuilt one. parse uses whichever one exists.
     */
    private final PdfFileParser parser;
    private final PdfContentParser loader;
    private final XrefTable xref;
    private final ProxyRegistry proxyCache = new ProxyRegistry(this);
    /**
     * Mid-level objects built from file objects, keyed by their entries. getXrefEntry searches
     * this map by identity.
     */
    private final HashMap<ObjectEntry, Object> objects = new HashMap<ObjectEntry, Object>();
    private PdfTrailer trailer;
    private EncryptionDictionary encryption;
    /**
     * Entry of the encryption dictionary itself; decrypts always excludes it.
     */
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
        // A parse failure surfaces from this constructor, and createMLPdfDocument catches
        // PdfParseException from it.
        parser.parsePdfFile();
        loader = null;
        xref = parser.getXrefTable();
        trailer = parser.getTrailer();
        // Must come before the trailer is initialized. load decrypts only when the entry held no
        // object before parsing, so an object read before the key exists would keep encrypted
        // strings.
        openEncryption(password);
        trailer.initializeFromDictionary(this, trailer.getDictionary());
    }

    /**
     * Opens a damaged file: its cross-reference table is rebuilt from the objects found in it, and its trailer
     * is the last one found or made for the catalog.
     */
    private PdfDocument(ImageInputStream stream, String password, XrefTable rebuilt) throws IOException {
        this.stream = stream;
        parser = null;
        loader = new PdfContentParser(this, stream);
        xref = rebuilt;
        // Reads the whole file into one ISO-8859-1 string, so regex match offsets equal byte
        // offsets.
        String text = new String(PdfStream.readRaw(stream, 0, (int) stream.length()), StandardCharsets.ISO_8859_1);
        // Keyed by offset, so the loop below meets the objects in file order.
        TreeMap<Long, ObjectEntry> found = new TreeMap<Long, ObjectEntry>();
        for (Matcher m = OBJECT_START.matcher(text); m.find();) {
            // ObjectEntry takes id, offset and generation: group 1 gives the id, the match start
            // gives the offset and group 2 gives the generation. For 5 0 obj at byte 900 the entry
            // is id 5, generation 0, offset 900.
            ObjectEntry entry = new ObjectEntry(Integer.parseInt(m.group(1)), m.start(), Integer.parseInt(m.group(2)));
            xref.add(entry);
            found.put(entry.getOffset(), entry);
        }
        PdfDictionary trailerDict = null;
        // The last trailer keyword wins. peek starts reading just after its seven letters.
        int at = text.lastIndexOf("trailer");
        if (at >= 0) {
            trailerDict = peek(at + 7);
        }
        List<ObjectEntry> objectStreams = new ArrayList<ObjectEntry>();
        ObjectEntry catalog = null;
        for (ObjectEntry entry : found.values()) {
            // Peeks only at the entry the table returns for this number and generation, so a
            // header the table did not keep gives null and an empty type.
            PdfDictionary dict = xref.get(entry.getID(), entry.getGeneration()) == entry ? peek(entry.getOffset()) : null;
            String name = typeOf(dict);
            // An XRef stream stands in as the trailer only when no trailer keyword was found. When
            // there are several, the last one in file order wins.
            if (name.equals("XRef") && at < 0) {
                trailerDict = dict;
            } else if (name.equals("ObjStm")) {
                objectStreams.add(entry);
            } else if (name.equals("Catalog")) {
                catalog = entry;
            }
        }
        // With neither a trailer nor an XRef stream, an empty dictionary is used and Root is
        // filled in below.
        if (trailerDict == null) {
            trailerDict = new PdfDictionary();
        }
        trailer = PdfTrailer.createFrom(trailerDict, false);
        // Set up before the object streams are read, so their stream data can be decrypted.
        openEncryption(password);
        for (ObjectEntry entry : objectStreams) {
            PdfObjectStream objects = getObject(entry.getID(), entry.getGeneration(), PdfObjectStream.class);
            int[] ids = objects.getObjectIds();
            for (int i = 0; i < ids.length; i++) {
                // Members are looked up with generation 0. A missing entry, or one already placed
                // in an object stream, is replaced by a new entry pointing at this stream and
                // index i. A header found directly in the file keeps its own entry.
                ObjectEntry member = xref.get(ids[i], 0);
                if (member == null || member.getStreamID() >= 0) {
                    member = new ObjectEntry(ids[i], 0, 0);
                    member.setStream(entry.getID(), i);
                    xref.add(member);
                }
                // Members are checked only while no Catalog has been found, and each one is read
                // through getObject.
                if (catalog == null && typeOf(getObject(ids[i], 0)).equals("Catalog")) {
                    catalog = member;
                }
            }
        }
        // A Root already in the trailer takes precedence over a catalog found by scanning.
        if (trailerDict.get("Root") == null && catalog != null) {
            trailerDict.put("Root", new PdfObjectDef(catalog.getID(), catalog.getGeneration()));
        }
        // With no catalog at all, the rebuilt document cannot be opened.
        if (trailerDict.get("Root") == null) {
            throw new PdfParseException("no catalog found");
        }
        trailer.initializeFromDictionary(this, trailerDict);
    }

    /**
     * Returns the Type name, or an empty string for null, a non-dictionary, or a missing or
     * non-name Type, so callers can use equals without null checks.
     */
    private static String typeOf(PdfObject dict) {
        PdfObject type = dict instanceof PdfDictionary ? ((PdfDictionary) dict).get("Type") : null;
        return type instanceof PdfName ? ((PdfName) type).getValue() : "";
    }

    /**
     * The dictionary at the position (alone or as an indirect object), read without keeping it, or null.
     */
    private PdfDictionary peek(long position) {
        try {
            stream.seek(position);
            PdfContentParser reader = new PdfContentParser(this, stream);
            reader.setProcs(new RepairHandler());
            reader.run();
            PdfObject first = null;
            // Drains the stack and keeps the last item popped, which is the bottom one: the first
            // object parsed after the position.
            while (reader.depth() > 0) {
                first = reader.pop();
            }
            // An object definition is unwrapped first, so both trailer << >> and n g obj << >>
            // yield the dictionary.
            first = first instanceof PdfObjectDef ? ((PdfObjectDef) first).getObject(null) : first;
            return first instanceof PdfDictionary ? (PdfDictionary) first : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Opens the document of the stream. When it cannot be read and repair options are given, the damage is
     * reported to them as a problem and, when they accept it, repaired.
     */
    public static PdfDocument createMLPdfDocument(String userPassword, String ownerPassword,
            RepairOptions repairOptions, AtomicReference<ImageInputStream> stream) throws IOException {
        // The user password is tried; the owner password is used only when no user password is
        // given.
        String password = userPassword != null ? userPassword : ownerPassword;
        try {
            return new PdfDocument(stream.get(), password);
        } catch (PdfParseException e) {
            // Without repair options the parse error is rethrown unchanged.
            if (repairOptions == null) {
                throw e;
            }
            // The one-slot array goes to the repair task, and its content is returned after
            // repair().
            PdfDocument[] results = new PdfDocument[1];
            StructureProblem<PdfDocument, RepairState> problem = new StructureProblem<PdfDocument, RepairState>(null,
                    "CrossReferenceTable", e.getMessage(), PdfRepairConsequences.serious("cross-reference table rebuilt"),
                    new RepairState(), new ImageRepairTask(results, userPassword, ownerPassword, repairOptions,
                            new ImageInputStream[] { stream.get() }));
            // Listeners hear of the problem before the policy decides, so it is reported even when
            // repair is refused.
            repairOptions.fireProblemEncountered(new ProblemEvent(stream.get(), problem));
            // Repair goes ahead only when the problem is accepted and classified as REPAIR;
            // otherwise the original parse error is rethrown.
            if (RepairProblemPolicy.isProblemAllowable(null, repairOptions, stream.get(), problem) != ProblemAction.ACCEPT
                    || RepairProblemPolicy.repairClassifier(null, repairOptions, stream.get(), problem)
                            != RepairAction.REPAIR) {
                throw e;
            }
            problem.repair();
            return results[0];
        }
    }

    /**
     * Opens a damaged document by rebuilding its cross-reference table.
     *
     * @param repairFile given the stream the repaired document reads
     */
    public static PdfDocument load(String userPassword, String ownerPassword, RepairOptions options,
            ImageInputStream stream, AtomicReference<ImageInputStream> repairFile) throws IOException {
        // Tells the caller which stream the repaired document reads; here it is the given stream
        // itself.
        repairFile.set(stream);
        return new PdfDocument(stream, userPassword != null ? userPassword : ownerPassword, new XrefTable());
    }

    /**
     * Reads the encryption dictionary and finds the file key with the password, as the user's password or else
     * as the owner's.
     */
    private void openEncryption(String password) {
        // Without Encrypt, encryption stays null, decrypts gives false and nothing is decrypted.
        PdfObject ref = trailer.getDictionary().get("Encrypt");
        if (ref == null) {
            return;
        }
        // Only an indirect Encrypt has an entry; a direct dictionary leaves encryptionEntry null.
        if (ref instanceof PdfObjectDef) {
            encryptionEntry = getXrefTable().get(((PdfObjectDef) ref).getId(), ((PdfObjectDef) ref).getGeneration());
        }
        PdfObject dict = resolve(ref);
        if (!(dict instanceof PdfDictionary)) {
            throw new PdfException("the encryption dictionary is missing");
        }
        encryption = (EncryptionDictionary) FieldParent.fromFilePdfDict(this, (PdfDictionary) dict,
                EncryptionDictionary.class, encryptionEntry);
        // A null password is tried as the empty string, first as the user password and then as the
        // owner password. On an owner match, recovered[0] becomes the password used to compute the
        // key.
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
        // Read before parse, because parse may store the object in the entry. Strings are
        // decrypted only on a load where the entry held no object.
        boolean fresh = entry.getObj() == null;
        PdfObject obj = parse(entry);
        // Objects inside an object stream (stream id not -1) are skipped, since PDF encrypts an
        // object stream as a whole rather than the strings in it.
        if (fresh && obj != null && entry.getStreamID() == -1 && decrypts(entry)) {
            decryptStrings(obj, PdfEncryption.getCryptographer(encryption, this, entry.getID(), entry.getGeneration()));
        }
        return obj;
    }

    private PdfObject parse(ObjectEntry entry) {
        if (parser != null) {
            return parser.parse(entry);
        }
        try {
            loader.load(entry.getID(), entry.getGeneration(), true);
            return entry.getObj();
        } catch (IOException e) {
            throw new PdfException("cannot read object " + entry.getID() + ": " + e.getMessage());
        }
    }

    private boolean decrypts(ObjectEntry entry) {
        // True only when a key has been computed, and for every entry except the encryption
        // dictionary's own, whose strings PDF leaves unencrypted.
        return encryption != null && encryption.getKey() != null && entry != null && entry != encryptionEntry;
    }

    private static void decryptStrings(PdfObject obj, Cryptographer cryptographer) {
        if (obj instanceof PdfLiteralString) {
            ((PdfLiteralString) obj).setData(cryptographer.decrypt(((PdfLiteralString) obj).getData()));
        } else if (obj instanceof HexUtil) {
            ((HexUtil) obj).setData(cryptographer.decrypt(((HexUtil) obj).getData()));
        } else if (obj instanceof PdfArray) {
            // Recurses into array items and dictionary values. References are not followed, so
            // only strings held directly in the object are decrypted.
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
        return xref;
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
        // No catalog, or no page tree, gives an empty list.
        if (getCatalog() != null && getCatalog().getPages() != null) {
            addPages(getCatalog().getPages(), pages, new HashSet<PdfPages>());
        }
        return pages;
    }

    private void addPages(PdfPages node, List<PdfPage> pages, HashSet<PdfPages> visited) {
        // Any Pages node reached a second time throws, which stops a cyclic tree from recursing
        // forever.
        if (!visited.add(node)) {
            throw new PdfException("the page tree has a cycle");
        }
        for (ObjectProxy kid : node.getKids()) {
            // Each kid is first read as a plain object to check its Type. A Pages kid is descended
            // into, and any other kid is taken as a page.
            if (typeOf(kid.getObject(PdfObject.class)).equals("Pages")) {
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
        // A missing or free entry gives null rather than an error.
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
        // A mid-level object already built for this entry is reused when it fits the requested
        // class.
        Object built = objects.get(entry);
        if (cls.isInstance(built)) {
            return cls.cast(built);
        }
        PdfObject obj = load(entry);
        // A PDF object class, such as PdfDictionary, gets the parsed object itself.
        if (obj == null || cls.isInstance(obj)) {
            return cls.cast(obj);
        }
        // A non-dictionary, or a class outside FieldParent, is converted by FieldParent.toValue. A
        // dictionary requested as a FieldParent class is built by fromFilePdfDict together with
        // its entry.
        if (!(obj instanceof PdfDictionary) || !FieldParent.class.isAssignableFrom(cls)) {
            return cls.cast(FieldParent.toValue(this, obj, cls));
        }
        return cls.cast(FieldParent.fromFilePdfDict(this, (PdfDictionary) obj, cls, entry));
    }

    /**
     * Records a built object under its entry, so getObject returns it for any class it fits.
     */
    final void registerObject(ObjectEntry entry, Object obj) {
        objects.put(entry, obj);
    }

    /**
     * The object a reference stands for; any other object itself.
     */
    public PdfObject resolve(PdfObject obj) {
        // A definition whose getObject(null) gives null is looked up through this document. Any
        // other object, including a definition that already gives an object, is returned
        // unchanged.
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
            // Saves and restores the position, so reading stream data does not disturb a parse in
            // progress on the shared stream.
            long position = stream.getStreamPosition();
            // Reads Length bytes from the start recorded when the dictionary was parsed; an
            // indirect Length was resolved above.
            byte[] data = PdfStream.readRaw(stream, dict.getStreamStart(), ((PdfNumber) length).getIValue());
            stream.seek(position);
            // Decrypts the data when a key exists, for every entry except the encryption
            // dictionary's; data for a null entry is returned as read.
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
        // A linear scan that compares by identity, so an equal but distinct object does not match.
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
            // containsKey keeps any entry the writer has already assigned to the object.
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
        // Uses the same test as resolve, and leaves the entry reference untouched when no lookup
        // happens.
        if (!(obj instanceof PdfObjectDef) || ((PdfObjectDef) obj).getObject(null) != null) {
            return obj;
        }
        PdfObjectDef ref = (PdfObjectDef) obj;
        entry.set(getXrefTable().get(ref.getId(), ref.getGeneration()));
        // Gives null for a missing or free entry, while the entry reference may still hold that
        // free entry.
        return getObject(ref.getId(), ref.getGeneration());
    }
}
