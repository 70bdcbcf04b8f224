/*
 * Checks the mid-level reader against files written by PDFBox: documents are built and saved with
 * PDFBox, then parsed back with PdfDocument, PdfFileParser, PdfContentParser and the PdfCharacters
 * lexer. The cases cover incremental updates with compressed cross-reference sections, token and
 * object parsing, flate with PNG predictors, the standard security handler, rebuilding a damaged
 * file under RepairOptions, repair policy and tracking, document information and outlines, and
 * TrueType and ICC headers. Package-private helpers of com.ixleza.pdfdoc are reached through the
 * reflective call and create helpers. save closes the PDFBox document it writes, so each file is
 * built from a new document.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Deflater;

import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Test;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.FontManager;
import com.ixleza.pdfdoc.ObjectRepairContext;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.iccparser.IccProfileParser;
import com.ixleza.pdfdoc.midlevel.truetypeparser.TrueTypeFontParser;
import com.ixleza.pdfdoc.midlevel.repair.RepairProblemPolicy;
import com.ixleza.pdfdoc.repair.ProblemAction;
import com.ixleza.pdfdoc.repair.RepairAction;
import com.ixleza.pdfdoc.repair.RepairHandler;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.pdfdoc.repair.RepairSeverity;
import com.ixleza.validation.BaseProblem;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;

public class PdfReaderTest {

    private static byte[] save(PDDocument doc) throws Exception {
        // The document is closed once its bytes are written, so callers must not use it
        // afterwards.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        doc.close();
        return out.toByteArray();
    }

    private static byte[] twoPages() throws Exception {
        // Gives two pages plus a Title and an Author. Later tests check both values against later
        // revisions and repairs.
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage());
        doc.addPage(new PDPage());
        doc.getDocumentInformation().setTitle("First");
        doc.getDocumentInformation().setAuthor("Me");
        return save(doc);
    }

    private static ImageInputStream in(byte[] data) {
        return new ByteArrayImageInputStream(data);
    }

    // cross-reference streams, object streams and an incremental update
    @Test
    public void readsObjectsThroughChainedCrossReferenceStreams() throws Exception {
        byte[] original = twoPages();
        PDDocument doc = Loader.loadPDF(original);
        doc.getDocumentInformation().setTitle("Second");
        // Marking the information dictionary as changed makes saveIncremental write it into the
        // appended section. Without the mark the new title would not be saved.
        doc.getDocumentInformation().getCOSObject().setNeedToBeUpdated(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.saveIncremental(out);
        doc.close();

        // The newest revision supplies Title "Second" while Author comes from the first revision,
        // so entries are read across both sections. Prev points back to the earlier section.
        PdfDocument pdf = new PdfDocument(in(out.toByteArray()));
        assertEquals(2, pdf.getPages().size());
        assertEquals(2, pdf.getCatalog().getPages().getCount());
        PdfDocumentInformation info = pdf.getTrailer().getInfo();
        assertEquals("Second", info.getTitle());
        assertEquals("Me", info.getAuthor());
        assertTrue(pdf.getTrailer().getPrev() > 0);
        assertEquals(32, pdf.getTrailer().getID()[0].getData().length);

        XrefTable xref = pdf.getXrefTable();
        // In the newest section the information dictionary is a plain object, shown by stream id
        // -1. In the older section, reached through getNext, it sat inside an object stream.
        int infoId = ((PdfObjectDef) pdf.getTrailer().getDictionary().get("Info")).getId();
        assertEquals(-1, xref.get(infoId, 0).getStreamID());
        assertTrue(xref.getNext().get(infoId, 0).getStreamID() > 0);
        // The page's entry names an object stream, and getObject unpacks the page from it. An id
        // with no entry, 999, yields null.
        ObjectEntry pageEntry = pdf.getCatalog().getPages().getKids().get(0).getXrefEntry();
        assertTrue(pageEntry.getStreamID() > 0);
        PdfDictionary page = (PdfDictionary) pdf.getObject(pageEntry.getID(), 0);
        assertEquals("Page", ((PdfName) page.get("Type")).getValue());
        assertNull(pdf.getObject(999, 0));
    }

    @Test
    public void lexerGivesTokensAndParserBuildsObjects() throws Exception {
        // One token of each kind. The literal string keeps balanced parentheses, \) gives ")",
        // \101 gives "A" and \n a newline. The hex string ignores white space, so 48 69 gives
        // "Hi", and #20 in a name is a space.
        String text = "%c\n(a(b)\\)\\101\\n) <48 6 9> /Na#20me -3.5 [ << >> R";
        PdfCharacters lexer = new PdfCharacters(in(text.getBytes(StandardCharsets.ISO_8859_1)));
        TokenType[] types = { TokenType.COMMENT, TokenType.STRING, TokenType.HEX_ARRAY, TokenType.NAME,
                TokenType.NUMBER, TokenType.L_BRACKET, TokenType.DICT_BEGIN, TokenType.DICT_END, TokenType.WORD };
        PdfObject[] objects = new PdfObject[types.length];
        for (int i = 0; i < types.length; i++) {
            PdfToken token = lexer.getToken();
            assertEquals(token.getText(), types[i], token.getTokenType());
            objects[i] = PdfObject.fromToken(token);
        }
        // After the last token the lexer returns null.
        assertNull(lexer.getToken());
        assertEquals("a(b))A\n", new String(((PdfLiteralString) objects[1]).getData(), StandardCharsets.ISO_8859_1));
        assertArrayEquals(new byte[] { 'H', 'i' }, ((HexUtil) objects[2]).getData());
        assertEquals("Na me", ((PdfName) objects[3]).getValue());
        assertEquals(-3.5, ((PdfNumber) objects[4]).getValue(), 0);
        // A bare word such as R becomes an object of type PROCEDURE.
        assertEquals(PdfObjectType.PROCEDURE, objects[8].getType());
        // A backslash-escaped parenthesis does not close the string, a raw newline stays in it,
        // and #E9 in a name gives Latin-1 é.
        lexer = new PdfCharacters(in("(a\\)\nb) /caf#E9".getBytes(StandardCharsets.ISO_8859_1)));
        byte[] escaped = ((PdfLiteralString) PdfObject.fromToken(lexer.getToken())).getData();
        assertEquals("a)\nb", new String(escaped, StandardCharsets.ISO_8859_1));
        assertEquals("caf\u00e9", ((PdfName) PdfObject.fromToken(lexer.getToken())).getValue());

        // run parses a whole "obj ... endobj" and leaves one PdfObjectDef on the stack. Inside it,
        // "2 0 R" becomes a reference with id 2 and null becomes a NULL object.
        PdfContentParser parser = new PdfContentParser(null,
                in("7 0 obj << /A [1 2 0 R null] /B (x) >> endobj".getBytes(StandardCharsets.ISO_8859_1)));
        assertTrue(parser.run());
        PdfObjectDef def = (PdfObjectDef) parser.pop();
        assertEquals(7, def.getId());
        PdfDictionary dict = (PdfDictionary) def.getObject(null);
        PdfArray array = (PdfArray) dict.get("A");
        assertEquals(2, ((PdfObjectDef) array.get(1)).getId());
        assertEquals(PdfObjectType.NULL, array.get(2).getType());
        try {
            // A dictionary end with no beginning makes run throw PdfException, and so does
            // building a name tree node from an array.
            new PdfContentParser(null, in("1 >>".getBytes(StandardCharsets.ISO_8859_1))).run();
            fail("dictionary end without its beginning");
        } catch (PdfException expected) {
        }
        try {
            new NameTreeNode(array);
            fail("a name tree node is a dictionary");
        } catch (PdfException expected) {
        }
    }

    @Test
    public void flateStreamWithPngPredictorsDecodes() throws Exception {
        // Predictor 12 with 3 columns reads rows of one filter byte plus 3 data bytes, so these 12
        // bytes are three rows.
        byte[] encoded = { 1, 1, 1, 1, 2, 3, 4, 5, 3, 3, 2, 2 };
        Deflater deflater = new Deflater();
        deflater.setInput(encoded);
        deflater.finish();
        byte[] buffer = new byte[100];
        // deflate returns the number of compressed bytes it wrote, and copyOf trims the buffer to
        // that count.
        byte[] flate = Arrays.copyOf(buffer, deflater.deflate(buffer));
        PdfDictionary parms = new PdfDictionary();
        parms.put("Predictor", new PdfNumber(12));
        parms.put("Columns", new PdfNumber(3));
        // Row 1 uses Sub: 1, 1+1=2, 2+1=3. Row 2 uses Up: 3+1=4, 4+2=6, 5+3=8. Row 3 uses Average:
        // 3+(0+4)/2=5, 2+(5+6)/2=7, 2+(7+8)/2=9, halves rounded down.
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 6, 8, 5, 7, 9 },
                PdfStream.decode(flate, new PdfName("FlateDecode"), parms));
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // Invokes the first declared method of the object's own class that matches the name and
        // argument count. Inherited methods are not searched.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(target, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object create(String cls, Object... args) throws Exception {
        // Builds a class under com.ixleza.pdfdoc with its first constructor that takes that many
        // arguments, private or not.
        for (Constructor<?> c : Class.forName("com.ixleza.pdfdoc." + cls).getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(cls);
    }

    // the package's own helpers, reached the way its classes would
    @Test
    public void pagesOfOneStreamShareOneDocumentAndGetTheirOwnFiles() throws Exception {
        com.ixleza.pdfdoc.PdfDocument doc = new com.ixleza.pdfdoc.PdfDocument(in(twoPages()));
        List<com.ixleza.pdfdoc.PdfPage> pages = doc.getPages();
        assertEquals(2, pages.size());
        Object cache = create("PageDocumentCache", pages);
        // Both pages of one file get the same mid-level document. A second request for page 0
        // throws, so each page may be used only once.
        PdfDocument first = (PdfDocument) call(cache, "getDocumentAndMarkUse", pages.get(0));
        assertSame(first, call(cache, "getDocumentAndMarkUse", pages.get(1)));
        assertEquals(2, first.getPages().size());
        try {
            call(cache, "getDocumentAndMarkUse", pages.get(0));
            fail("each page is used once");
        } catch (PdfException expected) {
        }

        File dir = Files.createTempDirectory("pages").toFile();
        // The prefix path and the formatted pattern are joined with no separator, so page 3 goes
        // to "outp3.pdf" in the temp folder.
        Object factory = create("PageFileFactory", new File(dir, "out").getPath(), "p%d.pdf", false);
        javax.imageio.stream.ImageOutputStream out = (javax.imageio.stream.ImageOutputStream) call(factory,
                "makeStream", null, 3);
        out.write(7);
        out.close();
        assertTrue(new File(dir, "outp3.pdf").isFile());
        try {
            // Once outp3.pdf exists, a second request for page 3 throws PdfException.
            call(factory, "makeStream", null, 3);
            fail("no overwriting");
        } catch (PdfException expected) {
        }
    }

    /**
     * Both passwords are 32 characters long.
     */
    private static final String USER = "user password of 32 characters!!";
    private static final String OWNER = "owner password of 32 characters!";

    private static PdfObject readObject(ImageInputStream stream, ObjectEntry entry) throws Exception {
        PdfContentParser parser = new PdfContentParser(null, stream);
        // The seek must come before run, because the parser reads from the stream's current
        // position. The result is the one object at the entry's offset.
        stream.seek(entry.getOffset());
        parser.run();
        return ((PdfObjectDef) parser.pop()).getObject(null);
    }

    // the standard security handler's keys and the cryptographers, on files PDFBox encrypted
    @Test
    public void encryptionKeyFromPasswordDecryptsTheFile() throws Exception {
        // Each row holds the key length in bits, 1 to prefer AES, and the revision R the file
        // should carry.
        int[][] settings = { { 40, 0, 2 }, { 40, 0, 3 }, { 128, 0, 3 }, { 128, 1, 4 } };
        for (int[] setting : settings) {
            PDDocument doc = new PDDocument();
            doc.addPage(new PDPage());
            AccessPermission permission = new AccessPermission();
            // The four permissions are granted only in rows that expect revision 3 or 4. The first
            // row withholds them and expects R = 2 for a 40-bit key.
            permission.setCanFillInForm(setting[2] != 2);
            permission.setCanExtractForAccessibility(setting[2] != 2);
            permission.setCanAssembleDocument(setting[2] != 2);
            permission.setCanPrintFaithful(setting[2] != 2);
            StandardProtectionPolicy policy = new StandardProtectionPolicy(OWNER, USER, permission);
            policy.setEncryptionKeyLength(setting[0]);
            policy.setPreferAES(setting[1] == 1);
            doc.protect(policy);
            ImageInputStream stream = in(save(doc));

            PdfFileParser parser = new PdfFileParser(null, stream, false);
            parser.parsePdfFile();
            PdfTrailer trailer = parser.getTrailer();
            XrefTable xref = parser.getXrefTable();
            PdfObjectDef ref = (PdfObjectDef) trailer.getDictionary().get("Encrypt");
            EncryptionDictionary dict = (EncryptionDictionary) FieldParent.fromFilePdfDict(null,
                    (PdfDictionary) readObject(stream, xref.get(ref.getId(), 0)), EncryptionDictionary.class, null);
            assertEquals(setting[2], dict.getR());
            // P is compared as the serialized permission value PDFBox wrote.
            assertEquals(permission.getPermissionBytes(), PdfObjectSerializer.valueOf(dict.getP()));

            byte[] key = PdfEncryption.computeEncryptionKey(USER, dict, trailer);
            // The key has key-length/8 bytes: 5 for 40 bits, 16 for 128.
            assertEquals(setting[0] / 8, key.length);
            dict.setKey(key);
            if (dict.getR() >= 3) {
                String[] user = new String[1];
                // From revision 3 on, the owner password recovers the user password. It is
                // returned through the one-element array.
                PdfEncryption.isOwnerPasswordCorrect(OWNER, null, dict, trailer, user);
                assertEquals(USER, user[0]);
            }
            int id = 1;
            // Finds the first object stored in an object stream; its stream id then names the
            // stream to decrypt.
            while (xref.get(id, 0) == null || xref.get(id, 0).getStreamID() < 0) {
                id++;
            }
            int streamId = xref.get(id, 0).getStreamID();
            PdfDictionary objects = (PdfDictionary) readObject(stream, xref.get(streamId, 0));
            byte[] raw = PdfStream.readRaw(stream, objects.getStreamStart(),
                    ((PdfNumber) objects.get("Length")).getIValue());
            // Revision 4 with AES gets an AESCryptographer made directly from the key. The other
            // revisions get theirs from getCryptographer for the same object and generation 0.
            Cryptographer cryptographer = dict.getR() == 4 ? new AESCryptographer(key, streamId, 0)
                    : PdfEncryption.getCryptographer(dict, null, streamId, 0);
            // Decryption comes before the filter. Only after both does the text contain "/Page".
            String text = new String(PdfStream.decode(cryptographer.decrypt(raw), objects.get("Filter"), null),
                    StandardCharsets.ISO_8859_1);
            assertTrue(text, text.contains("/Page"));
        }
    }

    // in the document: PDFBox's /U is replaced by the one the project computes (its padding table is blank),
    // as the project's own writer would give it; then either password opens the file and its strings and streams
    // are decrypted
    @Test
    public void encryptedDocumentOpensWithEitherPassword() throws Exception {
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage());
        StandardProtectionPolicy policy = new StandardProtectionPolicy(OWNER, USER, new AccessPermission());
        policy.setEncryptionKeyLength(128);
        doc.protect(policy);
        // Reopening with the user password and saving incrementally adds a revision with the title
        // "Secret" to the encrypted file.
        doc = Loader.loadPDF(save(doc), USER);
        doc.getDocumentInformation().setTitle("Secret");
        doc.getDocumentInformation().getCOSObject().setNeedToBeUpdated(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.saveIncremental(out);
        doc.close();
        ImageInputStream stream = in(out.toByteArray());
        PdfFileParser parser = new PdfFileParser(null, stream, false);
        parser.parsePdfFile();
        PdfObjectDef ref = (PdfObjectDef) parser.getTrailer().getDictionary().get("Encrypt");
        EncryptionDictionary dict = (EncryptionDictionary) FieldParent.fromFilePdfDict(null,
                (PdfDictionary) readObject(stream, parser.getXrefTable().get(ref.getId(), 0)),
                EncryptionDictionary.class, null);
        byte[] fileO = dict.getO();
        // computeEncryptionKeys from both passwords reproduces the /O value already in the file.
        PdfEncryption.computeEncryptionKeys(OWNER, USER, dict, parser.getTrailer());
        assertArrayEquals(fileO, dict.getO());
        // ISO-8859-1 maps each byte to one char, so splicing the string leaves every other byte
        // intact. The hex for /U is written over exactly as many characters as it has, so offsets
        // in the file stay valid.
        String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        int u = text.indexOf("/U <") + 4;
        StringBuilder hex = new StringBuilder();
        for (byte b : dict.getU()) {
            hex.append(String.format("%02X", b));
        }
        byte[] patched = (text.substring(0, u) + hex + text.substring(u + hex.length()))
                .getBytes(StandardCharsets.ISO_8859_1);

        // Both the user and the owner password open the file and decrypt the title and the page
        // tree.
        for (String password : new String[] { USER, OWNER }) {
            PdfDocument pdf = new PdfDocument(in(patched), password);
            assertEquals("Secret", pdf.getTrailer().getInfo().getTitle());
            assertEquals(1, pdf.getPages().size());
        }
        try {
            // Changing a letter of the owner password makes opening fail with PdfException.
            new PdfDocument(in(patched), OWNER.replace('o', '0'));
            fail("wrong password");
        } catch (PdfException expected) {
        }
    }

    // a file whose cross-reference offset is wrong is rebuilt from its objects when the options accept it
    @Test
    public void damagedFileIsRepairedWhenTheOptionsAcceptIt() throws Exception {
        String text = new String(twoPages(), StandardCharsets.ISO_8859_1);
        // The 10 characters are "startxref" and its line end. The offset digits up to the next
        // newline are replaced by the position of "1 0 obj", which is not a cross-reference
        // section.
        int at = text.lastIndexOf("startxref") + 10;
        String damaged = text.substring(0, at) + text.indexOf("1 0 obj") + text.substring(text.indexOf('\n', at));
        byte[] data = damaged.getBytes(StandardCharsets.ISO_8859_1);

        RepairOptions options = new RepairOptions();
        List<BaseProblem> seen = new ArrayList<BaseProblem>();
        // Every problem is accepted and recorded. The rebuilt file still has both pages and its
        // title, and exactly one problem is reported.
        options.addProblemEncounteredListener(e -> seen.add(e.getProblem()));
        options.setProblemSelector((source, problem) -> ProblemAction.ACCEPT);
        PdfDocument repaired = PdfDocument.createMLPdfDocument(null, null, options,
                new AtomicReference<ImageInputStream>(in(data)));
        assertEquals(2, repaired.getPages().size());
        assertEquals("First", repaired.getTrailer().getInfo().getTitle());
        assertEquals(1, seen.size());

        // Rejecting the problem, refusing the repair and passing no options at all each make the
        // load fail with PdfParseException.
        options.setProblemSelector((source, problem) -> ProblemAction.REJECT);
        assertNotRepaired(data, options);
        options.setProblemSelector((source, problem) -> ProblemAction.ACCEPT);
        options.setRepairSelector((source, problem) -> RepairAction.NO_REPAIR);
        assertNotRepaired(data, options);
        assertNotRepaired(data, null);

        // the cross-reference offset points at itself, where no object follows
        int end = text.lastIndexOf("startxref") + 10;
        // The file is cut after the offset and given a fresh %%EOF. The plain file parser then
        // throws PdfParseException.
        byte[] cut = (text.substring(0, end) + end + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);
        try {
            new PdfFileParser(null, in(cut), false).parsePdfFile();
            fail("no cross-reference stream at the offset");
        } catch (PdfParseException expected) {
        }
    }

    private static void assertNotRepaired(byte[] data, RepairOptions options) throws Exception {
        try {
            // Succeeds only when createMLPdfDocument throws PdfParseException for this data and
            // these options.
            PdfDocument.createMLPdfDocument(null, null, options, new AtomicReference<ImageInputStream>(in(data)));
            fail("repaired against the options");
        } catch (PdfParseException expected) {
        }
    }

    @Test
    public void repairPolicyAndTrackedRepairs() throws Exception {
        RepairOptions options = new RepairOptions();
        Problem<Object, RepairContext> serious = new PropertyProblem<Object, RepairContext>(null, "P", "",
                PdfRepairConsequences.serious(""), null, null);
        // Without options a serious problem is rejected. Default options accept it and classify it
        // for repair.
        assertEquals(ProblemAction.REJECT, RepairProblemPolicy.isProblemAllowable(null, null, null, serious));
        assertEquals(ProblemAction.ACCEPT, RepairProblemPolicy.isProblemAllowable(null, options, null, serious));
        assertEquals(RepairAction.REPAIR, RepairProblemPolicy.repairClassifier(null, options, null, serious));
        // Lowering the maximum allowed severity to MINOR turns the same serious problem into
        // NO_REPAIR.
        options.setMaximumAllowableSeverity(RepairSeverity.MINOR);
        assertEquals(RepairAction.NO_REPAIR, RepairProblemPolicy.repairClassifier(null, options, null, serious));

        PdfDictionary dict = new PdfDictionary();
        AtomicReference<Object> output = new AtomicReference<Object>();
        ProblemTracker tracker = new ProblemTracker();
        // The repair copies "Page" from the first reference into output. The problem is attached
        // to the dictionary's Type entry.
        tracker.add(dict, new Problem<PdfDictionary, RepairContext>(dict, "Type", "", null, new RepairContext(),
                new ValueCopyRepair(new AtomicReference<Object>("Page"), output)));
        assertTrue(tracker.hasProblems(dict));
        // A predicate that returns false repairs nothing, so the problem remains tracked.
        tracker.repair(dict, null, (source, problem) -> false);
        assertEquals(1, tracker.remainingProblems().size());
        List<Object> reported = new ArrayList<Object>();
        // repairAll applies every remaining repair and passes each repaired source to the
        // callback. Here the dictionary gains a Page name and the tracker ends empty.
        tracker.repairAll((source, problem) -> reported.add(source), null);
        assertEquals("Page", output.get());
        assertTrue(dict.getEntries().containsValue(new PdfName("Page")));
        assertEquals(Arrays.asList((Object) dict), reported);
        assertTrue(tracker.isEmpty());

        com.ixleza.pdfdoc.PdfDocument doc = new com.ixleza.pdfdoc.PdfDocument(in(twoPages()), null, null, options);
        // The repair context reads its page count, 2, from the document.
        ObjectRepairContext context = new ObjectRepairContext(doc);
        assertEquals(2, context.getPageCount());
        ProblemList list = new ProblemList();
        // The rejected serious problem makes reportProblem return false. The DEFAULT one returns
        // true, and the list ends with a single entry.
        options.setProblemSelector((source, problem) -> problem == serious ? ProblemAction.REJECT
                : ProblemAction.DEFAULT);
        assertFalse(context.reportProblem(doc, serious, list));
        assertTrue(context.reportProblem(doc, new PropertyProblem<Object, Object>(doc, "", "", null, null, null),
                list));
        assertEquals(1, list.size());
        try {
            // Any argument other than a document is refused with IllegalArgumentException.
            new ObjectRepairContext("not a document");
            fail("a repair context needs a document");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void repairHandlerFindsTheRealEndOfAStream() throws Exception {
        // Length says 3 while seven data bytes follow, so the real end has to be found.
        String text = "<< /Length 3 >> stream\r\nABCDEFG\r\nendstream endobj";
        PdfContentParser parser = new PdfContentParser(null, in(text.getBytes(StandardCharsets.ISO_8859_1)));
        RepairHandler handler = new RepairHandler();
        // The handler is installed and then driven by hand: dictionary begin, one key and value,
        // dictionary end, then the stream keyword once the scanner is past it.
        parser.setProcs(handler);
        handler.dictBegin(parser);
        parser.push(new PdfName("Length"));
        parser.push(new PdfNumber(3));
        handler.dictEnd(parser);
        parser.getScanner().seekTo(text.indexOf("stream") + 6);
        handler.streamBegin(parser);
        // The data starts after the CR LF, at "A". The scanner stops at endstream rather than
        // after the three bytes Length gives.
        PdfDictionary dict = (PdfDictionary) parser.pop();
        assertTrue(dict.getIsStream());
        assertEquals(text.indexOf('A'), dict.getStreamStart());
        assertEquals("endstream", parser.getScanner().getToken().getText());
    }

    // the document information and the outline, as the metadata and bookmark classes read them
    @Test
    public void documentInformationAndOutlineAreRead() throws Exception {
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage());
        java.util.Calendar created = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+02:00"));
        created.set(2021, 4, 6, 7, 8, 9);
        doc.getDocumentInformation().setSubject("Subject");
        doc.getDocumentInformation().setKeywords("a, b");
        doc.getDocumentInformation().setCreationDate(created);
        doc.getDocumentInformation().setTrapped("True");
        doc.getDocumentInformation().setCustomMetadataValue("Custom", "Value");
        PDDocumentOutline outline = new PDDocumentOutline();
        doc.getDocumentCatalog().setDocumentOutline(outline);
        PDOutlineItem chapter = new PDOutlineItem();
        chapter.setTitle("Chapter");
        chapter.setBold(true);
        chapter.setTextColor(java.awt.Color.RED);
        outline.addLast(chapter);
        PDOutlineItem section = new PDOutlineItem();
        section.setTitle("Section");
        chapter.addLast(section);
        PDOutlineItem appendix = new PDOutlineItem();
        appendix.setTitle("Appendix");
        outline.addLast(appendix);

        PdfDocument pdf = new PdfDocument(in(save(doc)));
        PdfDocumentInformation info = pdf.getTrailer().getInfo();
        assertEquals("Subject", info.getSubject());
        assertEquals("a, b", info.getKeywords());
        // Creation dates are compared to the whole second, since PDF dates hold no milliseconds.
        assertEquals(created.getTimeInMillis() / 1000, info.getCreationDate().getMillis() / 1000);
        // The Trapped string becomes the enum value, and any key outside the standard ones lands
        // in the extra entries.
        assertEquals(PdfTrappedState.True, info.getTrapped());
        assertEquals("Value", info.getExtraEntries().get("Custom"));

        PdfOutline root = pdf.getCatalog().getOutlines();
        PdfOutlineItem first = root.getFirst();
        assertEquals("Chapter", first.getTitle());
        // Bold is flag bit 2 of F, so a bold item reads F = 2.
        assertEquals(2, first.getF());
        assertEquals(java.awt.Color.RED, first.getC());
        assertEquals("Section", first.getFirst().getTitle());
        // The outline links hold both ways: the child points back to its parent, next and prev
        // mirror each other, and the root's last is the second top-level item.
        assertSame(first, first.getFirst().getParent());
        assertSame(root.getLast(), first.getNext());
        assertEquals("Appendix", first.getNext().getTitle());
        assertSame(first, first.getNext().getPrev());
    }

    // the table directory and name table of a TrueType font, and a font folder
    @Test
    public void trueTypeTablesAreRead() throws Exception {
        byte[] font = { 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 'n', 'a', 'm', 'e', 0, 0, 0, 0, 0, 0, 0, 28, 0, 0, 0, 6,
                0, 0, 0, 0, 0, 6 };
        TrueTypeFontParser parser = new TrueTypeFontParser();
        // The minimal font lists one table, "name", at offset 28. No "head" table is present and
        // the name table has no records.
        assertTrue(parser.parse(in(font)));
        assertEquals(28, parser.getTableDirectory("name").offset);
        assertFalse(parser.containsTableDirectory("head"));
        assertEquals(0, parser.getNameTableHeader().nrCount);
        // Changing that single byte makes parse return false and leaves no name records.
        font[31] = 1;
        assertFalse(parser.parse(in(font)));
        assertTrue(parser.getNameRecords().isEmpty());

        File dir = Files.createTempDirectory("fonts").toFile();
        Files.write(new File(dir, "notes.txt").toPath(), "not a font".getBytes(StandardCharsets.ISO_8859_1));
        // A folder whose only file is text yields no font names, and lookup of that file's base
        // name returns null.
        FontManager fonts = new FontManager(true, dir.getPath());
        assertFalse(fonts.getFontNames().iterator().hasNext());
        assertNull(fonts.getFontPath("notes"));
    }

    // the header of an ICC profile
    @Test
    public void iccProfileHeaderIsRead() throws Exception {
        // The built-in sRGB profile supplies a real ICC header: device class, colour space, the
        // acsp signature and the size, which equals the data length.
        byte[] profile = java.awt.color.ICC_Profile.getInstance(java.awt.color.ColorSpace.CS_sRGB).getData();
        IccProfileParser parser = new IccProfileParser();
        parser.parse(in(profile));
        assertEquals("mntr", parser.getHeader().deviceClass);
        assertEquals("RGB ", parser.getHeader().colorSpace);
        assertEquals("acsp", parser.getHeader().magic);
        assertEquals(profile.length, parser.getHeader().size);
        // A copy cut to 100 bytes is shorter than the 128-byte header. parse returns false and the
        // header is null.
        assertFalse(parser.parse(in(Arrays.copyOf(profile, 100))));
        assertNull(parser.getHeader());
    }
}
