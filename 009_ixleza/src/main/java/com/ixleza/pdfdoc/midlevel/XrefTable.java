package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfParseException;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.stream.ImageInputStream;

/**
 * One cross-reference section; older sections of an updated file follow through next.
 */
public class XrefTable {
    /**
     * Kept sorted by object number: toStream depends on ascending order to group consecutive
     * numbers into subsections, and getCount uses lastKey.
     */
    private final TreeMap<Integer, ObjectEntry> entries = new TreeMap<Integer, ObjectEntry>();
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
        // Consumes the keyword token at the given position.
        lexer.getToken();
        while (true) {
            PdfToken first = lexer.getToken();
            // Any token that is not a number, such as the trailer keyword, ends the table. Seeking
            // back to its offset leaves that token to be read next by the caller.
            if (first == null || first.getTokenType() != TokenType.NUMBER) {
                if (first != null) {
                    lexer.seekTo(first.getOffset());
                }
                return;
            }
            int start = Integer.parseInt(first.getText());
            // Each subsection header is a first object number and an entry count. For example, "3
            // 2" is followed by the entries of objects 3 and 4.
            int count = Integer.parseInt(lexer.getToken().getText());
            for (int i = 0; i < count; i++) {
                long offset = Long.parseLong(lexer.getToken().getText());
                int generation = Integer.parseInt(lexer.getToken().getText());
                PdfToken kind = lexer.getToken();
                if (kind == null) {
                    throw new PdfParseException("cross-reference table ends early");
                }
                ObjectEntry entry = new ObjectEntry(start + i, offset, generation);
                // Every kind other than "f" counts as in use.
                entry.setIsFree(kind.getText().equals("f"));
                // A repeated number within this section replaces the earlier entry.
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
        // The newest section that has the number decides. A generation mismatch there gives null;
        // older sections are not consulted.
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

    private boolean fromXrefStream;

    /**
     * Adds the entry of a new object, numbered after every object of this section and the older ones; in an
     * empty section, the head of the free list (object 0).
     */
    public final ObjectEntry add() {
        // An empty section starts with object 0: offset 0, generation 65535. Otherwise the new
        // number follows the highest number in every chained section, and the offset is -1 until
        // the object is written.
        ObjectEntry entry = entries.isEmpty() ? new ObjectEntry(0, 0, 65535) : new ObjectEntry(getCount(), -1, 0);
        entry.setIsFree(entry.getID() == 0);
        add(entry);
        return entry;
    }

    /**
     * One more than the highest object number of this section and the older ones.
     */
    public final int getCount() {
        int count = 0;
        // Example: this section holds 5 and 7 and an older one holds 0 to 12, which gives 13.
        for (XrefTable table = this; table != null; table = table.next) {
            if (!table.entries.isEmpty()) {
                count = Math.max(count, table.entries.lastKey() + 1);
            }
        }
        return count;
    }

    public final Map<Integer, ObjectEntry> getEntries() {
        return entries;
    }

    /**
     * Whether the section was read from (and so is written as) a cross-reference stream.
     */
    public final boolean fromXrefStream() {
        return fromXrefStream;
    }

    public final void setFromXrefStream(boolean value) {
        fromXrefStream = value;
    }

    /**
     * Drops the head of the free list, which a cross-reference stream of an update leaves out.
     */
    public final void removeRootLink() {
        entries.remove(0);
    }

    /**
     * Writes the section as a cross-reference table; its offset becomes the writer's cross-reference offset.
     */
    public void toStream(ObjectEntry entry, PdfDocumentWriter writer) throws IOException {
        writer.getWriter().print("\n");
        // The position is taken after the separating newline is printed.
        writer.setXrefOffset(writer.getWriter().getBaseStream().getStreamPosition());
        StringBuilder sb = new StringBuilder("xref\n");
        // start + count is -1 here and never equals an object number of 0 or more, so the first
        // entry always opens a subsection.
        int start = -1;
        StringBuilder run = new StringBuilder();
        int count = 0;
        for (ObjectEntry e : entries.values()) {
            // A gap in numbering closes the current subsection. Example: objects 0, 1, 2 and 5 are
            // written as "0 3" with three entries, then "5 1".
            if (e.getID() != start + count) {
                if (count > 0) {
                    sb.append(start).append(' ').append(count).append('\n').append(run);
                }
                start = e.getID();
                count = 0;
                run.setLength(0);
            }
            // Each entry is 20 bytes: a ten-digit offset, a five-digit generation, the kind, then
            // CR LF. Free entries are written with offset 0.
            run.append(String.format("%010d %05d %c\r\n", e.getIsFree() ? 0 : e.getOffset(), e.getGeneration(),
                    e.getIsFree() ? 'f' : 'n'));
            count++;
        }
        // Writes the last run. An empty section writes only the keyword.
        if (count > 0) {
            sb.append(start).append(' ').append(count).append('\n').append(run);
        }
        writer.getWriter().print(sb.toString());
    }
}
