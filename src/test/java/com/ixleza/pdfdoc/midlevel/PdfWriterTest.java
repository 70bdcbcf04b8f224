/*
 * Tests that build PDF objects and documents, write them with PdfDocumentWriter and its helper
 * stages into memory, then parse the bytes back with the project's reader (XrefTable,
 * PdfContentParser, PdfDocument) and compare against what was written. Most tests start from a
 * small base file saved by PDFBox and append their objects as an incremental update through
 * append. append records the object numbers it assigns in the static ids array, and the test then
 * fetches each object by that number with generation 0. Tests on fresh files use Written to parse
 * the cross-reference table and trailer, and deref to follow a reference by seeking to its
 * recorded offset.
 */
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
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.zip.Deflater;

import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.ocr.fonts.FontStyle;
import com.ixleza.pdfdoc.PdfBookmark;
import com.ixleza.pdfdoc.PdfBookmarkTree;
import com.ixleza.pdfdoc.PdfDocumentMetadata;
import com.ixleza.pdfdoc.PdfTrapSetting;
import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;
import com.ixleza.pdfdoc.internals.DigestUtils;
import com.ixleza.pdfdoc.internals.KidsList;
import com.ixleza.pdfdoc.internals.NullableDouble;

/**
 * The writer's output read back through the project's own reader. The header, the trailer and startxref keywords
 * and the numbers printed through IndentedStreamWriter's formats are blank strings: a written document is read
 * object by object from its cross-reference table, and an update gets its startxref line from the test.
 */
public class PdfWriterTest {
    /**
     * Each password is exactly 32 characters, the length the PDF standard security handler pads a
     * password to, so no padding enters the keys or the user password recovered through the owner
     * password.
     */
    private static final String USER = "user password of 32 characters!!";
    private static final String OWNER = "owner password of 32 characters!";
    /**
     * Filled by append in argument order, so it holds at most eight objects per call; entries
     * beyond the latest call's object count keep values from earlier tests.
     */
    private static final int[] ids = new int[8];

    private static ImageInputStream in(byte[] data) {
        return new ByteArrayImageInputStream(data);
    }

    /**
     * Saves a document of the given number of blank pages with Author "Me", so update tests can
     * check whether that author survives: it is replaced in one test and merged in another.
     */
    private static byte[] pdfbox(int pages) throws Exception {
        PDDocument doc = new PDDocument();
        for (int i = 0; i < pages; i++) {
            doc.addPage(new PDPage());
        }
        doc.getDocumentInformation().setAuthor("Me");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        doc.save(saved);
        doc.close();
        return saved.toByteArray();
    }

    /**
     * Looks up the generation-0 entry for the reference's object number, seeks to its offset and
     * parses the single indirect object there; a reference with a nonzero generation would be
     * looked up under the wrong entry.
     */
    private static PdfObject deref(ImageInputStream stream, XrefTable xref, PdfObject ref) throws Exception {
        stream.seek(xref.get(((PdfObjectDef) ref).getId(), 0).getOffset());
        PdfContentParser parser = new PdfContentParser(null, stream);
        parser.run();
        return ((PdfObjectDef) parser.pop()).getObject(null);
    }

    /**
     * Throws ClassCastException when the value is not a name, which makes a test fail at the value
     * that came back with the wrong type.
     */
    private static String name(Object obj) {
        return ((PdfName) obj).getValue();
    }

    /**
     * Count is set by hand to match the two kids, and the first read-back test asserts this count.
     */
    private static PdfCatalog twoPageCatalog() {
        PdfCatalog catalog = new PdfCatalog();
        catalog.setPages(new PdfPages());
        catalog.getPages().getKids().add(new ObjectProxy(new PdfPage()));
        catalog.getPages().getKids().add(new ObjectProxy(new PdfPage()));
        catalog.getPages().setCount(2);
        return catalog;
    }

    /** A written file: its cross-reference table as the reader's XrefTable reads it, and the trailer after it. */
    private static final class Written {
        final ImageInputStream stream;
        final XrefTable xref;
        final PdfTrailer trailer;

        /**
         * The parser gets the same stream without a seek, so it reads from where XrefTable
         * stopped; that position must be the start of the trailer dictionary, and any read in
         * between would break this.
         */
        Written(MemoryImageOutputStream out, PdfDocumentWriter writer) throws Exception {
            stream = in(out.toArray());
            xref = new XrefTable(writer.getXrefOffset(), stream);
            PdfContentParser parser = new PdfContentParser(null, stream);
            parser.run();
            trailer = PdfTrailer.createFrom((PdfDictionary) parser.pop(), true);
        }

        /**
         * Follows a trailer entry such as Root, Info or Encrypt to the dictionary it refers to.
         */
        PdfDictionary get(String key) throws Exception {
            return (PdfDictionary) deref(stream, xref, trailer.getDictionary().get(key));
        }
    }

    /** Appends the objects as an update of a PDF 1.7 document and reads the result; their numbers go to ids. */
    private static PdfDocument append(byte[] original, PdfDocumentInformation info, Object... objects)
            throws Exception {
        // The original is parsed only for its cross-reference table, so that numbers for the new
        // objects continue after the existing ones.
        PdfDocument doc = new PdfDocument(in(original));
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        // The original bytes go first, so every offset the writer records counts from the start of
        // the whole file.
        out.write(original);
        PdfDocumentWriter writer = new PdfDocumentWriter(out, doc.getXrefTable(), new DocumentDescriptor(1.7));
        writer.addNewXrefTable();
        writer.setDocumentInformation(info);
        for (int i = 0; i < objects.length; i++) {
            // getReference gives each object its number before anything is written; the number is
            // kept so the test can fetch that object from the updated file.
            ids[i] = writer.getReference(objects[i]).getID();
        }
        writer.appendNewObjects(doc);
        // The reader finds the update from the last startxref, so this offset must be the one the
        // writer reports for its new cross-reference section.
        out.write(("\nstartxref\n" + writer.getXrefOffset() + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        return new PdfDocument(in(out.toArray()));
    }

    // a document with its cross-reference table and trailer
    @Test
    public void writtenDocumentReadsBackObjectByObject() throws Exception {
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        PdfDocumentWriter writer = new PdfDocumentWriter(out);
        PdfDocumentInformation info = new PdfDocumentInformation();
        // Parentheses and a backslash must be escaped in a PDF string, and the accented letter and
        // euro sign fall outside ASCII, so the title round trip exercises both cases.
        info.setTitle("A (small) caf\u00e9 \\ \u20ac");
        // The date carries a +2 hour offset and is compared below by milliseconds, so the zone may
        // come back different as long as the instant is the same.
        info.setModDate(new DateTime(2024, 5, 6, 7, 8, 9, DateTimeZone.forOffsetHours(2)));
        writer.setDocumentInformation(info);
        writer.writeDocument(twoPageCatalog(), true);

        Written file = new Written(out, writer);
        // Each offset the writer recorded must equal the one XrefTable parsed from the written
        // table.
        for (ObjectEntry entry : writer.getXrefTable().getEntries().values()) {
            assertEquals(entry.getOffset(), file.xref.get(entry.getID(), entry.getGeneration()).getOffset());
        }
        // Six matches the free entry 0 plus the five objects written: catalog, page tree, two
        // pages and the information dictionary.
        assertEquals(6, file.trailer.getSize());
        PdfDictionary catalog = file.get("Root");
        assertEquals("Catalog", name(catalog.get("Type")));
        PdfDictionary pages = (PdfDictionary) deref(file.stream, file.xref, catalog.get("Pages"));
        assertEquals(2, ((PdfNumber) pages.get("Count")).getIValue());
        // Index 1 follows the second kid, checking a reference held inside an array.
        PdfObject page = deref(file.stream, file.xref, ((PdfArray) pages.get("Kids")).get(1));
        assertEquals("Page", name(((PdfDictionary) page).get("Type")));
        PdfDocumentInformation read = (PdfDocumentInformation) FieldParent.fromFilePdfDict(null, file.get("Info"),
                PdfDocumentInformation.class, null);
        assertEquals(info.getTitle(), read.getTitle());
        assertEquals(info.getModDate().getMillis(), read.getModDate().getMillis());
        // No creation date was set, and none is added on writing.
        assertNull(read.getCreationDate());
    }

    // an incremental update with a cross-reference stream, on a file PDFBox made
    @Test
    public void incrementalUpdateReadsBackThroughTheReader() throws Exception {
        byte[] original = pdfbox(2);
        PdfDocument before = new PdfDocument(in(original));
        PdfDocumentInformation info = new PdfDocumentInformation();
        info.setTitle("Second");
        // info serves both as the update's document information and as the single object numbered
        // into ids[0].
        PdfDocument updated = append(original, info, info);
        assertEquals("Second", updated.getTrailer().getInfo().getTitle());
        // The new information dictionary replaces the original instead of merging with it, so the
        // Author "Me" that PDFBox wrote is gone.
        assertNull(updated.getTrailer().getInfo().getAuthor());
        assertEquals(2, updated.getPages().size());
        // The new trailer's Prev points back at the original file's cross-reference section.
        assertEquals(before.getXrefTable().getOriginalStreamOffset(), updated.getTrailer().getPrev());
        // The first element of the file identifier is carried over unchanged from the original
        // trailer.
        assertArrayEquals(before.getTrailer().getID()[0].getData(), updated.getTrailer().getID()[0].getData());
        // This fits the information dictionary taking number n and the cross-reference stream n+1,
        // with Size one past the highest number: for n = 7, Size is 9.
        assertEquals(ids[0] + 2, updated.getTrailer().getSize());
    }

    // the buffered stage hands its bytes on in buffer-sized pieces
    @Test
    public void bufferedOutputHandsBytesOnWhenFull() throws Exception {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        // head's own sink is null, and only onEnd checks for that; the bytes that reach sink come
        // through the stage it wraps.
        PushStage head = new Stage(null);
        head.wrap(new Stage(sink));
        // A buffer of 4 bytes, so nine bytes fill it twice and leave one behind.
        BufferedPdfOutputStream buffered = new BufferedPdfOutputStream(head, 4);
        // Offset 1 and length 9 select "123456789"; two full buffers, "1234" and "5678", are
        // passed on at once and "9" waits in the buffer.
        buffered.write("0123456789".getBytes(StandardCharsets.ISO_8859_1), 1, 9);
        assertEquals("12345678", sink.toString("ISO-8859-1"));
        // flush returns the total of 9 bytes and passes on the last one; no '.' appears, so flush
        // does not end the wrapped stage.
        assertEquals(9, buffered.flush());
        assertEquals("123456789", sink.toString("ISO-8859-1"));
    }

    // a copy through the stages counts the bytes a stage writes at its end, as the sized copy does
    @Test
    public void copyCountsTheBytesWrittenAtTheEnd() throws Exception {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        // The unsized copy returns 4: the three bytes of "abc" plus the single '.' that onEnd
        // writes.
        assertEquals(4, new Stage(sink).copy(in("abc".getBytes(StandardCharsets.ISO_8859_1))));
        // The sized copy takes only 2 bytes, "ab", and returns 3 once the '.' written at the end
        // is added.
        assertEquals(3, new Stage(sink).copy(in("abc".getBytes(StandardCharsets.ISO_8859_1)), 2));
        assertEquals("abc.ab.", sink.toString("ISO-8859-1"));
    }

    /**
     * Writes each pushed range to its sink and ends with one '.' byte, so the count a copy returns
     * shows whether the bytes written at the end were included.
     */
    private static final class Stage extends PushStage {
        private final ByteArrayOutputStream sink;

        Stage(ByteArrayOutputStream sink) {
            this.sink = sink;
        }

        @Override
        protected int onPush(byte[] array, int offs, int len) {
            // Returns len, reporting every byte as taken.
            sink.write(array, offs, len);
            return len;
        }

        @Override
        protected void onBegin() {
        }

        @Override
        protected long onEnd() {
            // Without this check a stage built with no sink could not be ended; the head stage in
            // the buffered test relies on it.
            if (sink == null) {
                return 0;
            }
            sink.write('.');
            return 1;
        }

        @Override
        protected boolean onReset() {
            return true;
        }
    }

    // strings and streams encrypted while writing, with keys that the passwords give back
    @Test
    public void encryptedDocumentOpensWithEitherPassword() throws Exception {
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        PdfDocumentWriter writer = new PdfDocumentWriter(out);
        writer.setPermissions(EnumSet.of(Permission.PRINT, Permission.COPY));
        writer.setPassword(USER, OWNER);
        PdfDocumentInformation info = new PdfDocumentInformation();
        info.setTitle("secret title");
        writer.setDocumentInformation(info);
        PdfCatalog catalog = twoPageCatalog();
        // A metadata stream is added so that a stream, as well as the title string, has to be
        // encrypted.
        catalog.setMetadata(new PdfStream());
        catalog.getMetadata().setStream(in("secret data".getBytes(StandardCharsets.ISO_8859_1)));
        writer.writeDocument(catalog, true);
        // The word "secret" must appear nowhere in the output, so neither the title nor the stream
        // data was written in the clear.
        assertFalse(new String(out.toArray(), StandardCharsets.ISO_8859_1).contains("secret"));

        Written file = new Written(out, writer);
        EncryptionDictionary dict = (EncryptionDictionary) FieldParent.fromFilePdfDict(null, file.get("Encrypt"),
                EncryptionDictionary.class, null);
        assertEquals(3, dict.getR());
        // P holds the two requested permissions plus RESERVED_32, which the writer adds on its
        // own, while MODIFY, never requested, stays off.
        assertTrue(dict.getP().containsAll(EnumSet.of(Permission.PRINT, Permission.COPY, Permission.RESERVED_32)));
        assertFalse(dict.getP().contains(Permission.MODIFY));
        assertTrue(PdfEncryption.isUserPasswordCorrect(USER, dict, file.trailer));
        // The owner password must not pass as the user password.
        assertFalse(PdfEncryption.isUserPasswordCorrect(OWNER, dict, file.trailer));
        // One-element out-parameter: isOwnerPasswordCorrect stores the recovered user password in
        // element 0.
        String[] user = new String[1];
        assertTrue(PdfEncryption.isOwnerPasswordCorrect(OWNER, null, dict, file.trailer, user));
        assertEquals(USER, user[0]);

        byte[] key = PdfEncryption.computeEncryptionKey(USER, dict, file.trailer);
        int infoId = ((PdfObjectDef) file.trailer.getDictionary().get("Info")).getId();
        byte[] title = ((HexUtil) file.get("Info").get("Title")).getData();
        // RC4 strings are encrypted with a key built from the file key and the object's number and
        // generation, so the information dictionary's own number and generation 0 are needed to
        // decrypt its title.
        assertEquals("secret title", HexUtil.toText(new RC4Cryptographer(key, infoId, 0).decrypt(title)));
        PdfObjectDef ref = (PdfObjectDef) file.get("Root").get("Metadata");
        PdfDictionary stream = (PdfDictionary) deref(file.stream, file.xref, ref);
        // RC4 keeps the length, so the 11 raw bytes cover exactly "secret data"; they decrypt
        // straight to the text, which shows the stream was written without a compression filter.
        byte[] raw = PdfStream.readRaw(file.stream, stream.getStreamStart(), 11);
        assertEquals("secret data", HexUtil.toText(new RC4Cryptographer(key, ref.getId(), 0).decrypt(raw)));
    }

    // the digest over a signature's byte ranges, and a signature dictionary with its references
    @Test
    public void signatureByteRangesDigestAndReferencesReadBack() throws Exception {
        // In the 18-byte input, range (0, 4) takes "head" and range (14, 4) takes "tail", skipping
        // the placeholder "<00000000>" at bytes 4 to 13.
        ImageInputStream ranges = SignatureDictionaryWriter.getContentInfoDataAsStream(new long[] { 0, 4, 14, 4 },
                in("head<00000000>tail".getBytes(StandardCharsets.ISO_8859_1)), "");
        // The result must equal a SHA-256 of "headtail" alone, proving that only the bytes inside
        // the ranges are digested.
        byte[] digest = DigestUtils.digest(ranges, DigestUtils.getDigest(PdfContentDigestMethod.SHA256.getHashName()));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("headtail".getBytes(StandardCharsets.UTF_8)),
                digest);

        SignatureDictionary signature = new SignatureDictionary();
        signature.setM(new DateTime(2024, 1, 2, 3, 4, 5, DateTimeZone.UTC));
        SignatureReferenceDictionary reference = new SignatureReferenceDictionary();
        reference.setTransformMethod(TransformMethod.DOC_MDP);
        reference.setTransformParams(new DocMdpTransformParams());
        // P goes in as an extra entry, not a typed field, and is read back the same way.
        reference.getTransformParams().getExtraEntries().put("P", 2);
        signature.setReference(new KidsList<SignatureReferenceDictionary>());
        signature.getReference().add(reference);
        // null passes no information dictionary, so the update writes only the signature and the
        // objects it refers to.
        PdfDocument doc = append(pdfbox(1), null, signature);

        SignatureDictionary read = doc.getObject(ids[0], 0, SignatureDictionary.class);
        assertEquals(signature.getM().getMillis(), read.getM().getMillis());
        // SubFilter is never set on signature, yet it reads back as this value.
        assertEquals("adbe.pkcs7.detached", read.getSubFilter());
        SignatureReferenceDictionary readReference = read.getReference().get(0);
        assertEquals(TransformMethod.DOC_MDP, readReference.getTransformMethod());
        // 2 boxes to Integer, so the value must come back as an Integer; a Long holding 2 would
        // not be equal.
        assertEquals(2, readReference.getTransformParams().getExtraEntries().get("P"));
    }

    // annotations written and read back
    @Test
    public void annotationsReadBack() throws Exception {
        TextAnnotation text = new TextAnnotation("A note", "Me");
        text.setRect(new Rectangle2D.Float(10, 20, 30, 40));
        text.setStateModel("Review");
        StampAnnotation stamp = new StampAnnotation();
        stamp.setName("Approved");
        CircleOrSquareAnnotation circle = new CircleOrSquareAnnotation(new Rectangle2D.Float(1, 2, 3, 4));
        // Drawing as an ellipse makes the annotation read back with Subtype Circle.
        circle.setDrawAsEllipse(true);
        circle.setIC(Color.RED);
        WidgetAnnotation widget = new WidgetAnnotation();
        widget.setFT(FieldType.CH);
        widget.setFf(EnumSet.of(FieldFlag.COMBO, FieldFlag.EDIT));
        widget.setQ(Quadding.CENTERED);
        widget.setParent(new FieldDictionary());
        ((FieldDictionary) widget.getParent()).setT("form");
        SoundAnnotation sound = new SoundAnnotation();
        sound.setSound(new SoundObject());
        sound.getSound().setR(8000);
        sound.getSound().setStream(in(new byte[] { 1, 2, 3 }));
        PdfDocument doc = append(pdfbox(1), null, text, stamp, circle, widget, sound);

        TextAnnotation readText = doc.getObject(ids[0], 0, TextAnnotation.class);
        assertEquals("A note", readText.getContents());
        assertEquals("Me", readText.getT());
        assertEquals("Review", readText.getStateModel());
        // The rectangle's values are exact in float, so it can be compared with equals.
        assertEquals(text.getRect(), readText.getRect());
        // Subtype comes back as an extra entry rather than a typed field.
        assertEquals("Text", name(readText.getExtraEntries().get("Subtype")));
        assertEquals("Approved", doc.getObject(ids[1], 0, StampAnnotation.class).getName());
        CircleOrSquareAnnotation readCircle = doc.getObject(ids[2], 0, CircleOrSquareAnnotation.class);
        assertEquals(Color.RED, readCircle.getIC());
        assertEquals("Circle", name(readCircle.getExtraEntries().get("Subtype")));
        WidgetAnnotation readWidget = doc.getObject(ids[3], 0, WidgetAnnotation.class);
        assertEquals(FieldType.CH, readWidget.getFT());
        assertEquals(widget.getFf(), readWidget.getFf());
        assertEquals(Quadding.CENTERED, readWidget.getQ());
        assertEquals("form", readWidget.getParent().getExtraEntries().get("T"));
        SoundObject readSound = doc.getObject(ids[4], 0, SoundAnnotation.class).getSound();
        // getR is a double, compared with zero tolerance.
        assertEquals(8000, readSound.getR(), 0);
        assertArrayEquals(new byte[] { 1, 2, 3 }, readSound.getRawData());
    }

    // actions and destinations written and read back
    @Test
    public void actionsAndDestinationsReadBack() throws Exception {
        NamedAction next = new NamedAction();
        next.setN("NextPage");
        ResetFormAction reset = new ResetFormAction();
        reset.setFields(new KidsList<String>());
        reset.getFields().add("name");
        reset.setFlags(EnumSet.of(FormActionFlag.INCLUDE_EXCLUDE));
        SubmitFormAction submit = new SubmitFormAction(java.net.URI.create("http://localhost/a/../submit"));
        submit.setFlags(EnumSet.of(FormActionFlag.GET_METHOD));
        DestinationAction goToName = new DestinationAction();
        goToName.setD(new ExplicitDestination());
        goToName.getD().setDestName("Chapter 1");
        // ExplicitDestination writes a page destination without its array brackets (blank strings): here the
        // array is a list, with its fit type as a literal string
        PdfPage page = new PdfPage();
        FieldParent goTo = new FieldParent();
        KidsList<Object> array = new KidsList<Object>();
        // A FitR destination lists left, bottom, right, top after the fit name, so bottom is 2 and
        // right is 3.5, the two values checked at the end.
        array.addAll(Arrays.asList(page, new PdfLiteralString("FitR"), 1, 2, 3.5, 4));
        goTo.getExtraEntries().put("D", array);
        // The page is passed last so it gets its own number in ids[6], which the destination's
        // page reference must match.
        PdfDocument doc = append(pdfbox(1), null, new JavaScriptAction("app.alert('hi')"), next, reset, submit,
                goToName, goTo, page);

        JavaScriptAction script = doc.getObject(ids[0], 0, JavaScriptAction.class);
        // S is never set on the action; its type alone makes it read back as JAVA_SCRIPT.
        assertEquals(ActionType.JAVA_SCRIPT, script.getS());
        assertEquals("app.alert('hi')", script.getJS());
        assertEquals("NextPage", doc.getObject(ids[1], 0, NamedAction.class).getN());
        ResetFormAction readReset = doc.getObject(ids[2], 0, ResetFormAction.class);
        assertEquals(reset.getFields(), readReset.getFields());
        assertEquals(reset.getFlags(), readReset.getFlags());
        SubmitFormAction readSubmit = doc.getObject(ids[3], 0, SubmitFormAction.class);
        assertEquals("http://localhost/submit", readSubmit.getF().getF());
        assertEquals(submit.getFlags(), readSubmit.getFlags());
        assertEquals("Chapter 1", doc.getObject(ids[4], 0, DestinationAction.class).getD().getDestName());
        ExplicitDestination destination = doc.getObject(ids[5], 0, DestinationAction.class).getD();
        assertEquals(FitMode.FIT_R, destination.getFitMode());
        assertEquals(ids[6], destination.getPage().getXrefEntry().getID());
        assertEquals(2.0, destination.getBottom().get(), 0);
        assertEquals(3.5, destination.getRight().get(), 0);
    }

    // an external stream (its data deflated by the caller) and an ICC-based colour space stream
    @Test
    public void externalAndIccStreamsReadBack() throws Exception {
        byte[] plain = "stream data stream data stream data".getBytes(StandardCharsets.ISO_8859_1);
        Deflater deflater = new Deflater();
        deflater.setInput(plain);
        deflater.finish();
        byte[] buffer = new byte[200];
        // A single deflate call suffices because finish was called and the output fits in 200
        // bytes; copyOf trims the buffer to the bytes produced, and a larger output would be cut
        // short.
        byte[] deflated = Arrays.copyOf(buffer, deflater.deflate(buffer));
        // The stream is given bytes that are already deflated; it reads back inflated through
        // getData, with Length1 equal to the deflated size.
        ExternalStream external = new ExternalStream(in(deflated), true);
        IccBasedStream icc = new IccBasedStream();
        icc.setN(3);
        icc.setStream(in(plain));
        // A temporary file holds the plain text for the external stream built from a file path.
        File file = File.createTempFile("external", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), plain);
        PdfDocument doc = append(pdfbox(1), null, external, icc, new ExternalStream(file.getPath()));

        ExternalStream readExternal = doc.getObject(ids[0], 0, ExternalStream.class);
        assertArrayEquals(plain, readExternal.getData());
        assertEquals(deflated.length, readExternal.getLength1());
        IccBasedStream readIcc = doc.getObject(ids[1], 0, IccBasedStream.class);
        // Alternate is never set, yet it reads back as DEVICE_RGB for this three-component
        // profile.
        assertEquals(ColorSpaceType.DEVICE_RGB, readIcc.getAlternate());
        assertArrayEquals(plain, readIcc.getRawData());
        assertArrayEquals(plain, doc.getObject(ids[2], 0, ExternalStream.class).getData());

        IccBasedStream[] same = new IccBasedStream[2];
        for (int i = 0; i < 2; i++) {
            same[i] = new IccBasedStream();
            same[i].setN(3);
            same[i].setRange(new double[] { 0, 1, 0, 1, 0, 1 });
            same[i].setStream(in(plain));
        }
        // Two ICC streams with the same N, Range and data are equal with the same hash, so the set
        // keeps one.
        assertEquals(1, new HashSet<IccBasedStream>(Arrays.asList(same)).size());
        same[1].setStream(in(deflated));
        // Once one stream's data differs, they are no longer equal, so stream content is part of
        // equality.
        assertEquals(2, new HashSet<IccBasedStream>(Arrays.asList(same)).size());
    }

    // the deferred task that points an action's destination at the catalog's page, or drops the action
    @Test
    public void catalogCompleteTaskRetargetsOrDropsTheAction() throws Exception {
        PdfCatalog catalog = twoPageCatalog();
        ObjectProxy kept = catalog.getPages().getKids().get(1);
        CloneServices services = new CloneServices();
        ActionCommand[] commands = new ActionCommand[2];
        // The task's constructor is found by reflection and made accessible, then called with each
        // command.
        java.lang.reflect.Constructor<?> constructor = Class.forName(getClass().getPackage().getName()
                + ".CatalogCompleteTask").getDeclaredConstructor(ActionCommand.class);
        constructor.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            DestinationAction action = new DestinationAction();
            action.setD(new ExplicitDestination());
            // Command 0 points at a page that is in the catalog's tree; command 1 points at a page
            // that is not.
            action.getD().setPage(i == 0 ? kept : new ObjectProxy(new PdfPage()));
            commands[i] = new ActionCommand();
            commands[i].setA(action);
            commands[i].setDelayWriting(true);
            @SuppressWarnings("unchecked")
            EventTask<ActionCommand> task = (EventTask<ActionCommand>) constructor.newInstance(commands[i]);
            services.registerDeferredTask(new DeferredTask<ActionCommand>(task, commands[i]));
        }
        // END_EOF leaves the commands alone; only CATALOG_COMPLETE triggers the tasks.
        services.processTasks(DocumentEventType.END_EOF, catalog);
        assertTrue(commands[0].getDelayWriting());
        services.processTasks(DocumentEventType.CATALOG_COMPLETE, catalog);
        // After CATALOG_COMPLETE the kept command aims at the catalog's page and writing is no
        // longer delayed, while the command whose page is outside the tree loses its action.
        assertEquals(kept, ((DestinationAction) commands[0].getA()).getD().getPage());
        assertFalse(commands[0].getDelayWriting());
        assertNull(commands[1].getA());
    }

    // a key newer than the document's version throws, or rewrites the version in the header
    @Test
    public void newerKeyThrowsOrRewritesTheHeaderVersion() throws Exception {
        TextAnnotation text = new TextAnnotation("note");
        text.setState("Accepted");
        try {
            // A writer with default settings rejects the key with IllegalArgumentException.
            new PdfDocumentWriter(new MemoryImageOutputStream()).writeObjectEarly(text);
            fail("State is a PDF 1.5 key");
        } catch (IllegalArgumentException expected) {
        }
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        PdfDocumentWriter writer = new PdfDocumentWriter(out);
        writer.setVersionMismatchAction(VersionMismatchAction.REWRITE);
        // The header is written before the object, so there is a version in the output that
        // REWRITE can change.
        writer.writeDocumentHeader();
        writer.writeObjectEarly(text);
        assertEquals(1.5, writer.getVersion(), 0);
        // After REWRITE, both the writer's version and the header at the very start of the output
        // read 1.5.
        assertTrue(new String(out.toArray(), StandardCharsets.ISO_8859_1).startsWith("1.5"));
    }

    // a document that enforces its colour profile takes the first device RGB or CMYK space for all its images
    @Test
    public void enforcedColorProfileKeepsTheFirstDeviceColorSpace() {
        // The anonymous descriptor forces colour profile enforcement on a 1.4 document.
        PdfDocumentWriter writer = new PdfDocumentWriter(new MemoryImageOutputStream(), new DocumentDescriptor(1.4) {
            @Override
            public boolean getEnforceColorProfileSettings() {
                return true;
            }
        });
        // The first device RGB or CMYK request fixes the space: RGB is accepted and becomes the
        // global colour space, CMYK is then refused, and gray is accepted because it is neither.
        assertTrue(writer.areColorSettingsAcceptable(ColorSpaceType.DEVICE_RGB));
        assertFalse(writer.areColorSettingsAcceptable(ColorSpaceType.DEVICE_CMYK));
        assertTrue(writer.areColorSettingsAcceptable(ColorSpaceType.DEVICE_GRAY));
        assertEquals(ColorSpaceType.DEVICE_RGB, writer.getGlobalColorspace());
    }

    /** The offset of the last cross-reference stream that the writer appended. */
    private static long lastXref(byte[] file) {
        String text = new String(file, StandardCharsets.ISO_8859_1);
        // Finds the last "/Type /XRef", then the last " obj" before it, then the newline before
        // that; the index after that newline is where "N 0 obj" begins. ISO-8859-1 maps each byte
        // to one char, so this index is also a byte offset, and it becomes 0 if no newline is
        // found.
        return text.lastIndexOf('\n', text.lastIndexOf(" obj", text.lastIndexOf("/Type /XRef"))) + 1;
    }

    // document information appended as an update, merged with what the file had
    @Test
    public void metadataAppendedAndMergedReadsBack() throws Exception {
        DateTime created = new DateTime(2023, 3, 4, 5, 6, 7, DateTimeZone.UTC);
        // Author is left null here, so the merged result keeps the "Me" that pdfbox wrote.
        PdfDocumentMetadata metadata = new PdfDocumentMetadata("Title", null, "Subject", null, null, null, created,
                null);
        // Trapping defaults to NONE before it is set.
        assertEquals(PdfTrapSetting.NONE, metadata.getDocumentTrapping());
        metadata.addCustomField("Custom", "Value");
        metadata.setDocumentTrapping(PdfTrapSetting.TRUE);
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        out.write(pdfbox(1));
        // The update is written after the copied file, and the test then adds the startxref line
        // itself.
        metadata.append(out, true);
        out.write(("\nstartxref\n" + lastXref(out.toArray()) + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));

        PdfDocumentMetadata read = PdfDocumentMetadata.fromStream(in(out.toArray()));
        assertEquals("Title", read.getTitle());
        assertEquals("Me", read.getAuthor());
        // The creation date may come back in another zone, so it is converted to UTC before the
        // comparison.
        assertEquals(created, read.getCreationDate().withZone(DateTimeZone.UTC));
        assertEquals("Value", read.getCustomField("Custom"));
        assertEquals(PdfTrapSetting.TRUE, read.getDocumentTrapping());

        // a file without an information dictionary takes the metadata as it is
        PDDocument bare = new PDDocument();
        bare.addPage(new PDPage());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        bare.save(saved);
        bare.close();
        out = new MemoryImageOutputStream();
        out.write(saved.toByteArray());
        metadata.append(out, true);
        out.write(("\nstartxref\n" + lastXref(out.toArray()) + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("Value", PdfDocumentMetadata.fromStream(in(out.toArray())).getCustomField("Custom"));
    }

    // bookmarks written as the catalog's outline in an update, and read back as bookmarks
    @Test
    public void bookmarksWrittenAsOutlineReadBack() throws Exception {
        byte[] original = pdfbox(1);
        PdfDocument doc = new PdfDocument(in(original));
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        out.write(original);
        PdfDocumentWriter writer = new PdfDocumentWriter(out, doc.getXrefTable());
        writer.addNewXrefTable();
        // The outline is set on the catalog this call returns, and that catalog is what the update
        // writes.
        PdfCatalog catalog = PdfDocumentWriter.replaceReferencedObject(doc.getCatalog(), doc.getCatalog(), doc,
                writer);
        NamedAction next = new NamedAction();
        next.setN("NextPage");
        PdfBookmarkTree tree = new PdfBookmarkTree();
        // The first bookmark is red, bold, open and runs the named action; its child and the
        // second top-level entry carry no action.
        tree.getBookmarks().add(new PdfBookmark("Chapter", Color.RED, EnumSet.of(FontStyle.BOLD),
                new com.ixleza.pdfdoc.actions.PdfAction(next), true));
        tree.getBookmarks().get(0).getChildren().add(new PdfBookmark("Section", null));
        tree.getBookmarks().add(new PdfBookmark("Appendix", null));
        catalog.setOutlines(tree.toMLPdfOutline(catalog, writer));
        // Three visible items: Chapter, its child Section, which is counted because Chapter is
        // open, and Appendix.
        assertEquals(3, catalog.getOutlines().getCount());
        writer.appendNewObjects(doc);
        out.write(("\nstartxref\n" + writer.getXrefOffset() + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));

        PdfDocument updated = new PdfDocument(in(out.toArray()));
        // The page count is unchanged, so replacing the catalog kept its page tree.
        assertEquals(1, updated.getPages().size());
        PdfBookmarkTree read = PdfBookmarkTree.fromMLPdfOutline(updated, updated.getCatalog().getOutlines());
        assertEquals(2, read.getBookmarks().size());
        PdfBookmark chapter = read.getBookmarks().get(0);
        assertEquals("Chapter", chapter.getText());
        assertEquals(Color.RED, chapter.getColor());
        assertEquals(EnumSet.of(FontStyle.BOLD), chapter.getStyle());
        assertTrue(chapter.getIsOpen());
        assertEquals("Section", chapter.getChildren().get(0).getText());
        assertEquals("Appendix", read.getBookmarks().get(1).getText());
        assertEquals(ActionType.NAMED, chapter.getClickAction().toMLPdfAction(null, null).getS());
    }
}
