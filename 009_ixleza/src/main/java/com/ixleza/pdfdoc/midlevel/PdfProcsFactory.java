package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.pdfdoc.internals.MethodDelegate;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The operator table of the object syntax: the words that build arrays, dictionaries, indirect objects and
 * references, and that find the data of streams.
 */
public class PdfProcsFactory implements ObjectResolver {
    /**
     * ISO-8859-1 maps each character to one byte, so the pattern matches the raw file bytes.
     */
    private static final byte[] END_STREAM = "endstream".getBytes(StandardCharsets.ISO_8859_1);
    /**
     * The methods keep no state of their own and work only on the parser passed in, so one
     * instance serves every parser.
     */
    private static final PdfProcsFactory PROCS = new PdfProcsFactory();
    private final HashMap<String, PdfObject> table = new HashMap<String, PdfObject>();

    private PdfProcsFactory() {
        register("<<", "dictBegin", false);
        register(">>", "dictEnd", false);
        register("[", "arrayBegin", false);
        register("]", "arrayEnd", false);
        // "obj" and "R" share objectDef. Both turn number and generation into an indirect object,
        // and only "obj" is later closed by endobj.
        register("obj", "objectDef", false);
        // Terminal: the parser stops after one whole object.
        register("endobj", "objectEnd", true);
        register("R", "objectDef", false);
        register("stream", "streamBegin", false);
        // Ignored because streamBegin has already moved the scanner past the data.
        register("endstream", "ignore", false);
        register("trailer", "ignore", false);
        register("startxref", "ignore", true);
        table.put("null", new PdfNull());
    }

    private void register(String word, String method, boolean terminal) {
        // The method is found by name, so renaming one of the public methods below means changing
        // its string here too.
        table.put(word, new ProcedureObject(new MethodDelegate(this, method, PdfContentParser.class), terminal));
    }

    public static ObjectResolver getProcs() {
        return PROCS;
    }

    @Override
    public PdfObject get(String name) {
        return table.get(name);
    }

    public void dictBegin(PdfContentParser parser) {
        parser.push(new PdfMark(MarkType.DICTIONARY));
    }

    public void dictEnd(PdfContentParser parser) {
        PdfObject[] items = parser.popThroughMark(MarkType.DICTIONARY);
        // An odd count means a key without a value. For example, "<< /A 1 /B >>" gives three
        // items.
        if ((items.length & 1) != 0) {
            throw new PdfParseException("a dictionary has a key without a value");
        }
        PdfDictionary dict = new PdfDictionary();
        for (int i = 0; i < items.length; i += 2) {
            if (!(items[i] instanceof PdfName)) {
                throw new PdfParseException("a dictionary key is not a name: " + items[i]);
            }
            dict.put((PdfName) items[i], items[i + 1]);
        }
        parser.push(dict);
    }

    public void arrayBegin(PdfContentParser parser) {
        parser.push(new PdfMark(MarkType.ARRAY));
    }

    public void arrayEnd(PdfContentParser parser) {
        PdfArray array = new PdfArray();
        for (PdfObject item : parser.popThroughMark(MarkType.ARRAY)) {
            array.add(item);
        }
        parser.push(array);
    }

    public void objectEnd(PdfContentParser parser) {
        // The stack holds the definition with its contents on top of it.
        PdfObject contents = parser.pop();
        PdfObject def = parser.popAs(PdfObjectType.OBJECT_DEF);
        ((PdfObjectDef) def).setObject(contents);
        parser.push(def);
    }

    /**
     * Turns the number and generation on the stack into an indirect object: the start of its definition (obj)
     * or a reference to it (R).
     */
    public void objectDef(PdfContentParser parser) {
        // The generation is on top because it was pushed last. For example, "5 0 obj" pushes 5,
        // then 0.
        int generation = ((PdfNumber) parser.popAs(PdfObjectType.NUMBER)).getIValue();
        int id = ((PdfNumber) parser.popAs(PdfObjectType.NUMBER)).getIValue();
        parser.push(new PdfObjectDef(id, generation));
    }

    /**
     * Marks the dictionary on the stack as a stream, notes where its data begin and skips them by its Length.
     */
    public void streamBegin(PdfContentParser parser) {
        // Popped only to check the type, then pushed back so that endobj finds it.
        PdfDictionary dict = (PdfDictionary) parser.popAs(PdfObjectType.DICTIONARY);
        parser.push(dict);
        try {
            PdfCharacters scanner = parser.getScanner();
            // The data begin after the end of line that follows the keyword.
            long start = scanner.scanThroughNextNewline();
            PdfObject length = dict.get("Length");
            // Length may be an indirect reference. Without a document it stays unresolved and
            // fails the check below.
            if (length instanceof PdfObjectDef && parser.getDocument() != null) {
                length = parser.getDocument().resolve(length);
            }
            if (!(length instanceof PdfNumber)) {
                throw new PdfParseException("a stream has no Length");
            }
            dict.setIsStream(true);
            dict.setStreamStart(start);
            // Skipping the data keeps their bytes from being read as words; the next word is
            // endstream.
            scanner.seekTo(start + ((PdfNumber) length).getIValue());
        } catch (IOException e) {
            // Wrapped because execute declares no IOException.
            throw new PdfException("cannot read a stream: " + e.getMessage());
        }
    }

    public void ignore(PdfContentParser parser) {
    }

    /**
     * Finds the end of stream data by the endstream keyword, leaving the scanner there.
     *
     * @param length the length given, used when the keyword is not found
     * @param foundMatch set to whether the keyword was found
     * @return the length of the data, without the end of line before the keyword
     */
    public static long findStreamLength(PdfCharacters scanner, long start, long length,
            AtomicReference<Boolean> foundMatch) throws IOException {
        scanner.seekTo(start);
        byte[] buffer = new byte[8192];
        int matched = 0;
        long position = start;
        // matched carries over between reads, so a keyword split across two buffers is still
        // found.
        for (int n = scanner.getStream().read(buffer); n > 0; n = scanner.getStream().read(buffer)) {
            for (int i = 0; i < n; i++, position++) {
                // On a mismatch, a byte equal to the keyword's first letter restarts the match at
                // 1.
                matched = buffer[i] == END_STREAM[matched] ? matched + 1 : buffer[i] == END_STREAM[0] ? 1 : 0;
                if (matched == END_STREAM.length) {
                    // For example, with start 100 and data "abc\r\nendstream", the keyword is at
                    // 105. The \r\n is dropped, so end is 103 and the length is 3.
                    long keyword = position + 1 - END_STREAM.length;
                    long end = keyword;
                    // The end > start check keeps empty data from reading the byte before start.
                    int last = end > start ? byteAt(scanner, end - 1) : -1;
                    if (last == '\n' || last == '\r') {
                        end--;
                        if (last == '\n' && end > start && byteAt(scanner, end - 1) == '\r') {
                            end--;
                        }
                    }
                    // byteAt moved the scanner, so this seek restores it to the keyword for the
                    // parser.
                    scanner.seekTo(keyword);
                    foundMatch.set(true);
                    return end - start;
                }
            }
        }
        foundMatch.set(false);
        // Not found: the given length is returned unchanged.
        return length;
    }

    /**
     * Moves the scanner; callers must seek where they need it afterwards.
     */
    private static int byteAt(PdfCharacters scanner, long position) throws IOException {
        scanner.seekTo(position);
        return scanner.getStream().read();
    }
}
