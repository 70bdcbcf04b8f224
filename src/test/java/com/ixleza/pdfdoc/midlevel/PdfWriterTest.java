package com.ixleza.pdfdoc.midlevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.internals.NullableDouble;

/**
 * The writer's output read back through the project's own reader. The writer's header, its trailer and startxref
 * keywords and the numbers it prints through IndentedStreamWriter's formats are blank hidden strings, so its
 * files are read object by object here, from the offsets of the cross-reference section it writes.
 */
public class PdfWriterTest {

    private static ImageInputStream in(byte[] data) {
        return new ByteArrayImageInputStream(data);
    }

    private static PdfObject readObject(ImageInputStream stream, ObjectEntry entry) throws Exception {
        PdfContentParser parser = new PdfContentParser(null, stream);
        stream.seek(entry.getOffset());
        parser.run();
        return ((PdfObjectDef) parser.pop()).getObject(null);
    }

    private static PdfObject readAt(ImageInputStream stream, long offset) throws Exception {
        PdfContentParser parser = new PdfContentParser(null, stream);
        stream.seek(offset);
        parser.run();
        return parser.pop();
    }

    private static PdfObject deref(ImageInputStream stream, XrefTable xref, PdfObject ref) throws Exception {
        PdfObjectDef def = (PdfObjectDef) ref;
        return readObject(stream, xref.get(def.getId(), def.getGeneration()));
    }

    private static String name(PdfObject obj) {
        return ((PdfName) obj).getValue();
    }

    private static PdfCatalog twoPageCatalog() {
        PdfPages pages = new PdfPages();
        pages.getKids().add(new ObjectProxy(new PdfPage()));
        pages.getKids().add(new ObjectProxy(new PdfPage()));
        pages.setCount(2);
        PdfCatalog catalog = new PdfCatalog();
        catalog.setPages(pages);
        return catalog;
    }

    /** The written file, its cross-reference section read by the reader's XrefTable, and the trailer after it. */
    private static final class Written {
        final ImageInputStream stream;
        final XrefTable xref;
        final PdfTrailer trailer;

        Written(byte[] file, PdfDocumentWriter writer) throws Exception {
            stream = in(file);
            xref = new XrefTable(writer.getXrefOffset(), stream);
            trailer = PdfTrailer.createFrom((PdfDictionary) readAt(stream, stream.getStreamPosition()), true);
        }

        PdfDictionary get(String key) throws Exception {
            return (PdfDictionary) deref(stream, xref, trailer.getDictionary().get(key));
        }
    }

    // job 1: a document written with its cross-reference table and trailer
    @Test
    public void writtenDocumentReadsBackObjectByObject() throws Exception {
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        PdfDocumentWriter writer = new PdfDocumentWriter(out);
        PdfDocumentInformation info = new PdfDocumentInformation();
        info.setTitle("A (small) caf\u00e9 \\ \u20ac");
        DateTime time = new DateTime(2024, 5, 6, 7, 8, 9, DateTimeZone.forOffsetHours(2));
        info.setModDate(time);
        writer.setDocumentInformation(info);
        writer.writeDocument(twoPageCatalog(), true);

        Written file = new Written(out.toArray(), writer);
        for (ObjectEntry entry : writer.getXrefTable().getEntries().values()) {
            ObjectEntry read = file.xref.get(entry.getID(), entry.getGeneration());
            assertEquals(entry.getOffset(), read.getOffset());
            assertEquals(entry.getIsFree(), read.getIsFree());
        }
        assertEquals(6, file.trailer.getSize());
        PdfDictionary catalog = file.get("Root");
        assertEquals("Catalog", name(catalog.get("Type")));
        PdfDictionary pages = (PdfDictionary) deref(file.stream, file.xref, catalog.get("Pages"));
        assertEquals(2, ((PdfNumber) pages.get("Count")).getIValue());
        PdfArray kids = (PdfArray) pages.get("Kids");
        assertEquals("Page", name(((PdfDictionary) deref(file.stream, file.xref, kids.get(1))).get("Type")));
        PdfDocumentInformation readInfo = (PdfDocumentInformation) FieldParent.fromFilePdfDict(null,
                file.get("Info"), PdfDocumentInformation.class, null);
        assertEquals(info.getTitle(), readInfo.getTitle());
        assertEquals(time.getMillis(), readInfo.getModDate().getMillis());
        assertNull(readInfo.getCreationDate());
    }

    // job 1: an incremental update appended to a file another writer made
    @Test
    public void incrementalUpdateAppendsObjectsAndCrossReferenceStream() throws Exception {
        PDDocument pdfbox = new PDDocument();
        pdfbox.addPage(new PDPage());
        pdfbox.addPage(new PDPage());
        pdfbox.getDocumentInformation().setTitle("First");
        pdfbox.getDocumentInformation().setAuthor("Me");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        pdfbox.save(saved);
        pdfbox.close();
        byte[] original = saved.toByteArray();

        PdfDocument doc = new PdfDocument(in(original));
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        out.write(original);
        PdfDocumentWriter writer = new PdfDocumentWriter(out, doc.getXrefTable());
        writer.addNewXrefTable();
        PdfDocumentInformation info = new PdfDocumentInformation();
        info.setTitle("Second");
        writer.setDocumentInformation(info);
        writer.getReference(info);
        writer.appendNewObjects(doc);
        // the startxref keyword and the offset after it are blank strings: the test writes that line
        out.write(("\nstartxref\n" + writer.getXrefOffset() + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));

        PdfDocument updated = new PdfDocument(in(out.toArray()));
        assertEquals("Second", updated.getTrailer().getInfo().getTitle());
        assertNull(updated.getTrailer().getInfo().getAuthor());
        assertEquals(2, updated.getPages().size());
        assertEquals(doc.getXrefTable().getOriginalStreamOffset(), updated.getTrailer().getPrev());
        assertArrayEquals(doc.getTrailer().getID()[0].getData(), updated.getTrailer().getID()[0].getData());
        assertEquals(writer.getXrefTable().getCount(), updated.getTrailer().getSize());
    }

    // job 1: the buffered stage hands its bytes on in buffer-sized pieces
    @Test
    public void bufferedOutputHandsBytesOnWhenFull() throws Exception {
        final ByteArrayOutputStream sink = new ByteArrayOutputStream();
        PushStage head = new Stage(null);
        head.wrap(new Stage(sink));
        BufferedPdfOutputStream buffered = new BufferedPdfOutputStream(head, 4);
        buffered.write("0123456789".getBytes(StandardCharsets.ISO_8859_1), 1, 9);
        assertEquals("12345678", sink.toString("ISO-8859-1"));
        assertEquals(9, buffered.flush());
        assertEquals("123456789", sink.toString("ISO-8859-1"));
        assertTrue(buffered.isEmpty());
    }

    private static final class Stage extends PushStage {
        private final ByteArrayOutputStream sink;

        Stage(ByteArrayOutputStream sink) {
            this.sink = sink;
        }

        @Override
        protected int onPush(byte[] array, int offs, int len) {
            sink.write(array, offs, len);
            return len;
        }

        @Override
        protected void onBegin() {
        }

        @Override
        protected long onEnd() {
            return 0;
        }

        @Override
        protected boolean onReset() {
            return true;
        }
    }

    private static final String USER = "user password of 32 characters!!";
    private static final String OWNER = "owner password of 32 characters!";

    // job 2: strings and streams encrypted while writing, with keys that the passwords give back
    @Test
    public void encryptedDocumentOpensWithEitherPassword() throws Exception {
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        PdfDocumentWriter writer = new PdfDocumentWriter(out);
        writer.setPermissions(EnumSet.of(Permission.PRINT, Permission.COPY));
        writer.setPassword(USER, OWNER);
        PdfDocumentInformation info = new PdfDocumentInformation();
        info.setTitle("Secret title");
        writer.setDocumentInformation(info);
        PdfCatalog catalog = twoPageCatalog();
        PdfStream metadata = new PdfStream();
        metadata.setStream(in("secret stream data".getBytes(StandardCharsets.ISO_8859_1)));
        catalog.setMetadata(metadata);
        writer.writeDocument(catalog, true);
        byte[] bytes = out.toArray();
        assertFalse(new String(bytes, StandardCharsets.ISO_8859_1).contains("secret"));

        Written file = new Written(bytes, writer);
        EncryptionDictionary dict = (EncryptionDictionary) FieldParent.fromFilePdfDict(null, file.get("Encrypt"),
                EncryptionDictionary.class, null);
        assertEquals(3, dict.getR());
        assertEquals(128, dict.getLength());
        assertTrue(dict.getP().containsAll(EnumSet.of(Permission.PRINT, Permission.COPY, Permission.RESERVED_32)));
        assertFalse(dict.getP().contains(Permission.MODIFY));
        assertTrue(PdfEncryption.isUserPasswordCorrect(USER, dict, file.trailer));
        assertFalse(PdfEncryption.isUserPasswordCorrect(OWNER, dict, file.trailer));
        String[] user = new String[1];
        assertTrue(PdfEncryption.isOwnerPasswordCorrect(OWNER, null, dict, file.trailer, user));
        assertEquals(USER, user[0]);

        byte[] key = PdfEncryption.computeEncryptionKey(USER, dict, file.trailer);
        PdfObjectDef infoRef = (PdfObjectDef) file.trailer.getDictionary().get("Info");
        byte[] title = ((HexUtil) file.get("Info").get("Title")).getData();
        assertEquals(info.getTitle(), new String(new RC4Cryptographer(key, infoRef.getId(), 0).decrypt(title),
                StandardCharsets.ISO_8859_1));
        PdfObjectDef streamRef = (PdfObjectDef) file.get("Root").get("Metadata");
        PdfDictionary streamDict = (PdfDictionary) deref(file.stream, file.xref, streamRef);
        byte[] raw = PdfStream.readRaw(file.stream, streamDict.getStreamStart(),
                ((PdfNumber) streamDict.get("Length")).getIValue());
        assertEquals("secret stream data", new String(
                new RC4Cryptographer(key, streamRef.getId(), 0).decrypt(raw), StandardCharsets.ISO_8859_1));
    }

    private static byte[] onePagePdf() throws Exception {
        PDDocument pdfbox = new PDDocument();
        pdfbox.addPage(new PDPage());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        pdfbox.save(saved);
        pdfbox.close();
        return saved.toByteArray();
    }

    /**
     * Appends the objects to a one-page file as an incremental update of a PDF 1.7 document and opens the result
     * with the reader; gives the object numbers in the document's last slot.
     */
    private static PdfDocument appendAndOpen(Object... objects) throws Exception {
        byte[] original = onePagePdf();
        PdfDocument doc = new PdfDocument(in(original));
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        out.write(original);
        PdfDocumentWriter writer = new PdfDocumentWriter(out, doc.getXrefTable(), new DocumentDescriptor(1.7));
        writer.addNewXrefTable();
        for (int i = 0; i < objects.length; i++) {
            ids[i] = writer.getReference(objects[i]).getID();
        }
        writer.appendNewObjects(doc);
        out.write(("\nstartxref\n" + writer.getXrefOffset() + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        return new PdfDocument(in(out.toArray()));
    }

    private static final int[] ids = new int[16];

    // job 3: the digest over a signature's byte ranges, and a signature dictionary with its references
    @Test
    public void signatureByteRangesDigestAndReferencesReadBack() throws Exception {
        byte[] file = "head<00000000>tail".getBytes(StandardCharsets.ISO_8859_1);
        ImageInputStream ranges = SignatureDictionaryWriter.getContentInfoDataAsStream(new long[] { 0, 4, 14, 4 },
                in(file), "");
        assertEquals(8, ranges.length());
        byte[] digest = com.ixleza.pdfdoc.internals.DigestUtils.digest(ranges, com.ixleza.pdfdoc.internals.DigestUtils
                .getDigest(com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod.SHA256.getHashName()));
        assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256")
                .digest("headtail".getBytes(StandardCharsets.ISO_8859_1)), digest);

        SignatureDictionary signature = new SignatureDictionary();
        DateTime time = new DateTime(2024, 1, 2, 3, 4, 5, DateTimeZone.UTC);
        signature.setM(time);
        signature.setReason("approval");
        SignatureReferenceDictionary reference = new SignatureReferenceDictionary();
        reference.setTransformMethod(TransformMethod.DOC_MDP);
        reference.setTransformParams(new DocMdpTransformParams());
        reference.getTransformParams().getExtraEntries().put("P", 2);
        com.ixleza.pdfdoc.internals.KidsList<SignatureReferenceDictionary> references =
                new com.ixleza.pdfdoc.internals.KidsList<SignatureReferenceDictionary>();
        references.add(reference);
        signature.setReference(references);
        PdfDocument doc = appendAndOpen(signature);

        SignatureDictionary read = doc.getObject(ids[0], 0, SignatureDictionary.class);
        assertEquals(time.getMillis(), read.getM().getMillis());
        assertEquals("approval", read.getReason());
        assertEquals("adbe.pkcs7.detached", read.getSubFilter());
        SignatureReferenceDictionary readReference = read.getReference().get(0);
        assertEquals(TransformMethod.DOC_MDP, readReference.getTransformMethod());
        assertEquals(2, readReference.getTransformParams().getExtraEntries().get("P"));
    }

    // job 6: annotations written and read back
    @Test
    public void annotationsReadBack() throws Exception {
        TextAnnotation text = new TextAnnotation("A note", "Me");
        text.setRect(new Rectangle2D.Float(10, 20, 30, 40));
        text.setStateModel("Review");
        StampAnnotation stamp = new StampAnnotation();
        stamp.setName("Approved");
        CircleOrSquareAnnotation circle = new CircleOrSquareAnnotation(new Rectangle2D.Float(1, 2, 3, 4));
        circle.setDrawAsEllipse(true);
        circle.setIC(Color.RED);
        WidgetAnnotation widget = new WidgetAnnotation();
        widget.setFT(FieldType.CH);
        widget.setFf(EnumSet.of(FieldFlag.COMBO, FieldFlag.EDIT));
        widget.setQ(Quadding.CENTERED);
        widget.setT("choice");
        FieldDictionary parent = new FieldDictionary();
        parent.setT("form");
        widget.setParent(parent);
        PdfDocument doc = appendAndOpen(text, stamp, circle, widget);

        TextAnnotation readText = doc.getObject(ids[0], 0, TextAnnotation.class);
        assertEquals("A note", readText.getContents());
        assertEquals("Me", readText.getT());
        assertEquals("Review", readText.getStateModel());
        assertEquals(new Rectangle2D.Float(10, 20, 30, 40), readText.getRect());
        assertEquals("Text", name((PdfObject) readText.getExtraEntries().get("Subtype")));
        assertEquals("Approved", doc.getObject(ids[1], 0, StampAnnotation.class).getName());
        CircleOrSquareAnnotation readCircle = doc.getObject(ids[2], 0, CircleOrSquareAnnotation.class);
        assertEquals(Color.RED, readCircle.getIC());
        assertEquals("Circle", name((PdfObject) readCircle.getExtraEntries().get("Subtype")));
        WidgetAnnotation readWidget = doc.getObject(ids[3], 0, WidgetAnnotation.class);
        assertEquals(FieldType.CH, readWidget.getFT());
        assertEquals(EnumSet.of(FieldFlag.COMBO, FieldFlag.EDIT), readWidget.getFf());
        assertEquals(Quadding.CENTERED, readWidget.getQ());
        assertEquals(HighlightMode.I, readWidget.getH());
        assertEquals("form", readWidget.getParent().getExtraEntries().get("T"));
    }

    // job 6: actions and an explicit destination written and read back
    @Test
    public void actionsAndDestinationReadBack() throws Exception {
        JavaScriptAction script = new JavaScriptAction("app.alert('hi')");
        NamedAction next = new NamedAction();
        next.setN("NextPage");
        ResetFormAction reset = new ResetFormAction();
        com.ixleza.pdfdoc.internals.KidsList<String> fields = new com.ixleza.pdfdoc.internals.KidsList<String>();
        fields.add("name");
        reset.setFields(fields);
        reset.setFlags(EnumSet.of(FormActionFlag.INCLUDE_EXCLUDE));
        SubmitFormAction submit = new SubmitFormAction(java.net.URI.create("http://localhost/a/../submit"));
        submit.setFlags(EnumSet.of(FormActionFlag.GET_METHOD));
        ExplicitDestination named = new ExplicitDestination();
        named.setDestName("Chapter 1");
        DestinationAction goToName = new DestinationAction();
        goToName.setD(named);
        // ExplicitDestination writes a page destination without its array brackets (blank strings): the array
        // is written as a list here, with its fit type as a literal string
        PdfPage page = new PdfPage();
        com.ixleza.pdfdoc.internals.KidsList<Object> array = new com.ixleza.pdfdoc.internals.KidsList<Object>();
        array.add(page);
        array.add(new PdfLiteralString("FitR"));
        array.add(1);
        array.add(2);
        array.add(3.5);
        array.add(4);
        FieldParent goTo = new FieldParent();
        goTo.getExtraEntries().put("D", array);
        PdfDocument doc = appendAndOpen(script, next, reset, submit, goTo, page, goToName);

        JavaScriptAction readScript = doc.getObject(ids[0], 0, JavaScriptAction.class);
        assertEquals(ActionType.JAVA_SCRIPT, readScript.getS());
        assertEquals("app.alert('hi')", readScript.getJS());
        assertEquals("NextPage", doc.getObject(ids[1], 0, NamedAction.class).getN());
        ResetFormAction readReset = doc.getObject(ids[2], 0, ResetFormAction.class);
        assertEquals(fields, readReset.getFields());
        assertEquals(EnumSet.of(FormActionFlag.INCLUDE_EXCLUDE), readReset.getFlags());
        SubmitFormAction readSubmit = doc.getObject(ids[3], 0, SubmitFormAction.class);
        assertEquals("http://localhost/submit", readSubmit.getF().getF());
        assertEquals(EnumSet.of(FormActionFlag.GET_METHOD), readSubmit.getFlags());
        ExplicitDestination readDestination = doc.getObject(ids[4], 0, DestinationAction.class).getD();
        assertEquals(FitMode.FIT_R, readDestination.getFitMode());
        assertEquals(ids[5], readDestination.getPage().getXrefEntry().getID());
        assertEquals(3.5, readDestination.getRight().get(), 0);
        assertEquals(4.0, readDestination.getTop().get(), 0);
        assertEquals(2.0, readDestination.getBottom().get(), 0);
        assertEquals("Chapter 1", doc.getObject(ids[6], 0, DestinationAction.class).getD().getDestName());
    }

    // job 6: an external stream (its data deflated by the caller) and an ICC-based colour space stream
    @Test
    public void externalAndIccStreamsReadBack() throws Exception {
        byte[] plain = "stream data stream data stream data".getBytes(StandardCharsets.ISO_8859_1);
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(plain);
        deflater.finish();
        byte[] buffer = new byte[200];
        byte[] deflated = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ExternalStream external = new ExternalStream(in(deflated), true);
        IccBasedStream icc = new IccBasedStream();
        icc.setN(3);
        icc.setStream(in(plain));
        PdfDocument doc = appendAndOpen(external, icc);

        ExternalStream readExternal = doc.getObject(ids[0], 0, ExternalStream.class);
        assertArrayEquals(plain, readExternal.getData());
        assertEquals(deflated.length, readExternal.getLength1());
        IccBasedStream readIcc = doc.getObject(ids[1], 0, IccBasedStream.class);
        assertEquals(3, readIcc.getComponents());
        assertEquals(ColorSpaceType.DEVICE_RGB, readIcc.getAlternate());
        assertArrayEquals(plain, readIcc.getRawData());
        assertEquals(0, external.getLength().getIValue());
    }

    // job 6: the deferred task that points an action's destination at the copied catalog's page
    @Test
    public void catalogCompleteTaskRetargetsOrDropsTheAction() throws Exception {
        PdfCatalog catalog = twoPageCatalog();
        ObjectProxy kept = catalog.getPages().getKids().get(1);
        CloneServices services = new CloneServices();
        ActionCommand[] commands = new ActionCommand[2];
        for (int i = 0; i < 2; i++) {
            ExplicitDestination destination = new ExplicitDestination();
            destination.setPage(i == 0 ? kept : new ObjectProxy(new PdfPage()));
            DestinationAction action = new DestinationAction();
            action.setD(destination);
            commands[i] = new ActionCommand();
            commands[i].setA(action);
            commands[i].setDelayWriting(true);
            java.lang.reflect.Constructor<?> constructor = Class.forName(PdfWriterTest.class.getPackage().getName()
                    + ".CatalogCompleteTask").getDeclaredConstructor(ActionCommand.class);
            constructor.setAccessible(true);
            @SuppressWarnings("unchecked")
            EventTask<ActionCommand> task = (EventTask<ActionCommand>) constructor.newInstance(commands[i]);
            services.registerDeferredTask(new DeferredTask<ActionCommand>(task, commands[i]));
        }
        services.processTasks(DocumentEventType.END_EOF, catalog);
        assertTrue(commands[0].getDelayWriting());
        services.processTasks(DocumentEventType.CATALOG_COMPLETE, catalog);
        assertEquals(kept, ((DestinationAction) commands[0].getA()).getD().getPage());
        assertFalse(commands[0].getDelayWriting());
        assertNull(commands[1].getA());
        assertFalse(commands[1].getDelayWriting());
    }

    // the writer's version rule: a key newer than the document throws, or rewrites the header's version
    @Test
    public void newerKeyThrowsOrRewritesTheHeaderVersion() throws Exception {
        TextAnnotation text = new TextAnnotation("note");
        text.setState("Accepted");
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        PdfDocumentWriter writer = new PdfDocumentWriter(out);
        try {
            writer.writeObjectEarly(text);
            fail("State is a PDF 1.5 key");
        } catch (IllegalArgumentException expected) {
        }
        out = new MemoryImageOutputStream();
        writer = new PdfDocumentWriter(out);
        writer.setVersionMismatchAction(VersionMismatchAction.REWRITE);
        writer.writeDocumentHeader();
        writer.writeObjectEarly(text);
        assertEquals(1.5, writer.getVersion(), 0);
        assertTrue(new String(out.toArray(), StandardCharsets.ISO_8859_1).startsWith("1.5"));
    }
}
