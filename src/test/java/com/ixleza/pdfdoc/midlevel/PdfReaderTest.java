package com.ixleza.pdfdoc.midlevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
import java.util.List;
import java.util.zip.Deflater;

import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;

public class PdfReaderTest {

    private static byte[] save(PDDocument doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        doc.close();
        return out.toByteArray();
    }

    private static byte[] twoPages() throws Exception {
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

    // job 1: cross-reference streams, object streams and an incremental update
    @Test
    public void readsObjectsThroughChainedCrossReferenceStreams() throws Exception {
        byte[] original = twoPages();
        PDDocument doc = Loader.loadPDF(original);
        doc.getDocumentInformation().setTitle("Second");
        doc.getDocumentInformation().getCOSObject().setNeedToBeUpdated(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.saveIncremental(out);
        doc.close();

        PdfDocument pdf = new PdfDocument(in(out.toByteArray()));
        assertEquals(2, pdf.getPages().size());
        assertEquals(2, pdf.getCatalog().getPages().getCount());
        ObjectProxy info = (ObjectProxy) pdf.getTrailer().getExtraEntries().get("Info");
        FieldParent infoDict = info.getObject(FieldParent.class);
        assertEquals("Second", infoDict.getExtraEntries().get("Title"));
        assertEquals("Me", infoDict.getExtraEntries().get("Author"));
        assertSame(infoDict, info.getObject(FieldParent.class));
        assertTrue(pdf.getTrailer().getPrev() > 0);
        assertEquals(32, pdf.getTrailer().getID()[0].getData().length);

        XrefTable xref = pdf.getXrefTable();
        assertEquals(-1, xref.get(info.getEntry().getID(), 0).getStreamID());
        assertTrue(xref.getNext().get(info.getEntry().getID(), 0).getStreamID() > 0);
        ObjectEntry pageEntry = pdf.getCatalog().getPages().getKids().get(0).getEntry();
        assertTrue(pageEntry.getStreamID() > 0);
        PdfDictionary page = (PdfDictionary) pdf.getObject(pageEntry.getID(), 0);
        assertEquals("Page", ((PdfName) page.get("Type")).getValue());
        assertNull(pdf.getObject(999, 0));
    }

    @Test
    public void lexerGivesTokensAndParserBuildsObjects() throws Exception {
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
        assertNull(lexer.getToken());
        assertEquals("a(b))A\n", new String(((PdfLiteralString) objects[1]).getData(), StandardCharsets.ISO_8859_1));
        assertArrayEquals(new byte[] { 'H', 'i' }, ((HexUtil) objects[2]).getData());
        assertEquals("Na me", ((PdfName) objects[3]).getValue());
        assertEquals(-3.5, ((PdfNumber) objects[4]).getDValue(), 0);
        assertEquals(PdfObjectType.PROCEDURE, objects[8].getType());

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
        byte[] encoded = { 1, 1, 1, 1, 2, 3, 4, 5, 3, 3, 2, 2 };
        Deflater deflater = new Deflater();
        deflater.setInput(encoded);
        deflater.finish();
        byte[] buffer = new byte[100];
        byte[] flate = Arrays.copyOf(buffer, deflater.deflate(buffer));
        PdfDictionary parms = new PdfDictionary();
        parms.put("Predictor", new PdfNumber(12));
        parms.put("Columns", new PdfNumber(3));
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 6, 8, 5, 7, 9 },
                PdfStream.decode(flate, new PdfName("FlateDecode"), parms));
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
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
        for (Constructor<?> c : Class.forName("com.ixleza.pdfdoc." + cls).getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(cls);
    }

    // job 8: the package's own helpers, reached the way its classes would
    @Test
    public void pagesOfOneStreamShareOneDocumentAndGetTheirOwnFiles() throws Exception {
        com.ixleza.pdfdoc.PdfDocument doc = new com.ixleza.pdfdoc.PdfDocument(in(twoPages()));
        List<com.ixleza.pdfdoc.PdfPage> pages = doc.getPages();
        assertEquals(2, pages.size());
        Object cache = create("PageDocumentCache", pages);
        PdfDocument first = (PdfDocument) call(cache, "getDocumentAndMarkUse", pages.get(0));
        assertSame(first, call(cache, "getDocumentAndMarkUse", pages.get(1)));
        assertEquals(2, first.getPages().size());
        try {
            call(cache, "getDocumentAndMarkUse", pages.get(0));
            fail("each page is used once");
        } catch (PdfException expected) {
        }

        File dir = Files.createTempDirectory("pages").toFile();
        Object factory = create("PageFileFactory", new File(dir, "out").getPath(), "p%d.pdf", false);
        javax.imageio.stream.ImageOutputStream out = (javax.imageio.stream.ImageOutputStream) call(factory,
                "makeStream", null, 3);
        out.write(7);
        out.close();
        assertTrue(new File(dir, "outp3.pdf").isFile());
        try {
            call(factory, "makeStream", null, 3);
            fail("no overwriting");
        } catch (PdfException expected) {
        }
    }
}
