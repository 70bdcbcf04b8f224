package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfParseException;

import java.io.IOException;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;

/**
 * One cross-reference section; older sections of an updated file follow through next.
 */
public class XrefTable {
    private final HashMap<Integer, ObjectEntry> entries = new HashMap<Integer, ObjectEntry>();
    private XrefTable next;
    private long originalStreamOffset;

    public XrefTable() {
    }

    /**
     * Reads the cross-reference table that starts at the given position (with its keyword) and leaves the
     * stream at the token after it.
     */
    public XrefTable(long position, ImageInputStream input) throws IOException {
        originalStreamOffset = position;
        PdfCharacters lexer = new PdfCharacters(input);
        lexer.seekTo(position);
        lexer.getToken();
        while (true) {
            PdfToken first = lexer.getToken();
            if (first == null || first.getTokenType() != TokenType.NUMBER) {
                if (first != null) {
                    lexer.seekTo(first.getOffset());
                }
                return;
            }
            int start = Integer.parseInt(first.getText());
            int count = Integer.parseInt(lexer.getToken().getText());
            for (int i = 0; i < count; i++) {
                long offset = Long.parseLong(lexer.getToken().getText());
                int generation = Integer.parseInt(lexer.getToken().getText());
                PdfToken kind = lexer.getToken();
                if (kind == null) {
                    throw new PdfParseException("cross-reference table ends early");
                }
                ObjectEntry entry = new ObjectEntry(start + i, offset, generation);
                entry.setIsFree(kind.getText().equals("f"));
                add(entry);
            }
        }
    }

    public final void add(ObjectEntry entry) {
        entries.put(entry.getID(), entry);
    }

    /**
     * The entry of the object in this section or, when it has none, in the older ones; null when the newest
     * entry has another generation.
     */
    public ObjectEntry get(int id, int generation) {
        for (XrefTable table = this; table != null; table = table.next) {
            ObjectEntry entry = table.entries.get(id);
            if (entry != null) {
                return entry.getGeneration() == generation ? entry : null;
            }
        }
        return null;
    }

    public final XrefTable getNext() {
        return next;
    }

    public final void setNext(XrefTable value) {
        next = value;
    }

    public final long getOriginalStreamOffset() {
        return originalStreamOffset;
    }

    public final void setOriginalStreamOffset(long value) {
        originalStreamOffset = value;
    }
}
