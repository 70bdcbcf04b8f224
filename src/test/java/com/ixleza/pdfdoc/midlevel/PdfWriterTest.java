package com.ixleza.pdfdoc.midlevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
}
