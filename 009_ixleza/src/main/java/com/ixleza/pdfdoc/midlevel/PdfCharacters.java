/*
 * Lexer over a seekable stream. getToken skips white space and returns one token with its starting
 * offset. It reads literal strings through LiteralStringDecoder, hex strings and << >> pairs,
 * comments up to the end of the line, and names or plain words up to the next white space or
 * delimiter. It steps back one byte after each lookahead, so the stream stays just after the
 * token. approximateVersion reads the header from the first 1024 bytes, and goToXref finds the
 * last startxref in the last 1024 bytes and seeks to the offset it gives. Every method works on
 * the shared stream position, so callers must seek before reading.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.stream.ImageInputStream;

/**
 * The lexer: reads the tokens of PDF syntax straight from the stream, which it leaves just after the last token
 * read.
 */
public class PdfCharacters {
    private static final String HEADER = "%PDF-";
    private static final String START_XREF = "startxref";
    private final ImageInputStream stream;

    public PdfCharacters(ImageInputStream stream) {
        this.stream = stream;
    }

    public final ImageInputStream getStream() {
        return stream;
    }

    public final void seekTo(long position) throws IOException {
        stream.seek(position);
    }

    public final void seekRelative(long delta) throws IOException {
        stream.seek(stream.getStreamPosition() + delta);
    }

    public static boolean pdfIsOctalDigit(char c) {
        return c >= '0' && c <= '7';
    }

    /**
     * The six PDF white-space characters: NUL, tab, LF, FF, CR and space.
     */
    static boolean isWhite(int c) {
        return c == 0 || c == 9 || c == 10 || c == 12 || c == 13 || c == 32;
    }

    static boolean isDelimiter(int c) {
        // indexOf takes an int. The end-of-stream value -1 is found nowhere, so it never counts as
        // a delimiter.
        return "()<>[]{}/%".indexOf(c) >= 0;
    }

    /**
     * The next token, or null at the end of the stream.
     */
    public PdfToken getToken() throws IOException {
        int c = stream.read();
        while (isWhite(c)) {
            c = stream.read();
        }
        if (c < 0) {
            return null;
        }
        // The token starts at the byte just read, one before the current position.
        long offset = stream.getStreamPosition() - 1;
        StringBuilder text = new StringBuilder().append((char) c);
        if (c == '(') {
            LiteralStringDecoder decoder = new LiteralStringDecoder(text);
            while (!decoder.getIsDone()) {
                decoder.addChar(stream.read());
            }
        } else if (c == '<' || c == '>') {
            // For << or >> the second byte joins the token, and a lone > gives back the byte it
            // read. A lone < starts a hex string that runs up to the closing >, so <48 65> stays a
            // single token.
            int n = stream.read();
            if (n == c) {
                text.append((char) n);
            } else if (c == '>') {
                unread(n);
            } else {
                while (n >= 0 && n != '>') {
                    text.append((char) n);
                    n = stream.read();
                }
                // The closing > is appended even when the stream ends first, so an unclosed hex
                // string still ends with >.
                text.append('>');
            }
        } else if (c == '%') {
            // A comment token runs up to the end of the line but does not include it; the
            // end-of-line byte itself is consumed.
            for (int n = stream.read(); n >= 0 && n != '\n' && n != '\r'; n = stream.read()) {
                text.append((char) n);
            }
        } else if (c == '/' || !isDelimiter(c)) {
            int n = stream.read();
            while (n >= 0 && !isWhite(n) && !isDelimiter(n)) {
                text.append((char) n);
                n = stream.read();
            }
            // The byte that ended the word belongs to the next token, so the stream steps back
            // over it.
            unread(n);
        }
        return new PdfToken(offset, text.toString());
    }

    private void unread(int c) throws IOException {
        // Steps back only when a byte was actually read; at the end of the stream (-1) the
        // position did not move.
        if (c >= 0) {
            seekRelative(-1);
        }
    }

    /**
     * Reads through the next end of line (CR, LF or CR LF).
     *
     * @return the position after it
     */
    public long scanThroughNextNewline() throws IOException {
        int c = stream.read();
        while (c >= 0 && c != '\n' && c != '\r') {
            c = stream.read();
        }
        // CR LF counts as a single end of line. A CR followed by any other byte leaves that byte
        // unread.
        if (c == '\r') {
            int n = stream.read();
            if (n != '\n') {
                unread(n);
            }
        }
        return stream.getStreamPosition();
    }

    /**
     * The version in the header, or -1 when the stream has no PDF header.
     */
    public double approximateVersion() throws IOException {
        stream.seek(0);
        byte[] head = new byte[1024];
        // read may return fewer than 1024 bytes, or -1 on an empty stream; max turns -1 into an
        // empty text. ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets.
        String text = new String(head, 0, Math.max(0, stream.read(head)), StandardCharsets.ISO_8859_1);
        int at = text.indexOf(HEADER);
        if (at < 0) {
            return -1;
        }
        int end = at + HEADER.length();
        // Takes the run of digits and dots after %PDF-: %PDF-1.7 gives 1.7. An empty or malformed
        // run such as 1..7 makes parseDouble throw, and the method returns -1.
        while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.')) {
            end++;
        }
        try {
            return Double.parseDouble(text.substring(at + HEADER.length(), end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public boolean isPdf() throws IOException {
        // approximateVersion seeks to 0, so the position is saved here and restored in finally,
        // even when reading fails.
        long position = stream.getStreamPosition();
        try {
            return approximateVersion() >= 0;
        } finally {
            stream.seek(position);
        }
    }

    /**
     * Moves the stream to the cross-reference offset that the last startxref gives.
     *
     * @return false when there is no startxref
     */
    public boolean goToXref() throws IOException {
        long length = stream.length();
        // A length of -1 means the stream does not know its length. Skipping to the end in 64 KiB
        // steps makes the final position the length.
        if (length < 0) {
            while (stream.skipBytes(1 << 16) > 0) {
            }
            length = stream.getStreamPosition();
        }
        // Searches only the last 1024 bytes, or the whole file when it is shorter.
        long start = Math.max(0, length - 1024);
        byte[] tail = new byte[(int) (length - start)];
        stream.seek(start);
        stream.readFully(tail);
        // lastIndexOf picks the final startxref in that tail.
        int at = new String(tail, StandardCharsets.ISO_8859_1).lastIndexOf(START_XREF);
        if (at < 0) {
            return false;
        }
        // Seeks just past the keyword, so the next token should be the offset; any token that is
        // not a number gives false.
        stream.seek(start + at + START_XREF.length());
        PdfToken token = getToken();
        if (token == null || token.getTokenType() != TokenType.NUMBER) {
            return false;
        }
        // Leaves the stream at that offset for whoever reads the cross-reference data next.
        stream.seek(Long.parseLong(token.getText()));
        return true;
    }
}
