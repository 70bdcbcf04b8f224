package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * Where each glyph's outline begins in the glyf table, from the loca table.
 */
public class TTGlyphLocations {
    private final long[] offsets;

    private TTGlyphLocations(long[] offsets) {
        this.offsets = offsets;
    }

    /**
     * @param shortFormat whether the offsets are 16-bit halves of the real offsets
     */
    public static TTGlyphLocations fromStream(ImageInputStream input, TableDirectory loca, int numGlyphs,
            boolean shortFormat) throws IOException {
        long position = input.getStreamPosition();
        input.seek(loca.offset);
        // One more offset than glyphs: glyph i's outline spans offsets[i] up to offsets[i + 1], so
        // an equal pair means an empty glyph.
        long[] offsets = new long[numGlyphs + 1];
        for (int i = 0; i < offsets.length; i++) {
            // Short offsets store half the value, for example 300 becomes 600. The 2L keeps the
            // product a long.
            offsets[i] = shortFormat ? input.readUnsignedShort() * 2L : input.readUnsignedInt();
        }
        input.seek(position);
        return new TTGlyphLocations(offsets);
    }

    /**
     * A glyph outside 0 to numGlyphs throws ArrayIndexOutOfBoundsException.
     */
    public long getOffset(int glyph) {
        return offsets[glyph];
    }
}
