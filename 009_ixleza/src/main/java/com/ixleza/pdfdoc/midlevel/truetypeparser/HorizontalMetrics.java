/*
 * Loads the hmtx advance widths into an array indexed by glyph, seeking to the table's offset and
 * restoring the caller's stream position afterwards.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The advance width of each glyph, from the hmtx table; glyphs past the last metric take its width.
 */
public class HorizontalMetrics {
    private final int[] advanceWidths;

    public HorizontalMetrics(ImageInputStream input, TableDirectory hmtx, int numberOfHMetrics, int numGlyphs)
            throws IOException {
        // Sized to the larger count so every glyph index below numGlyphs is valid; for example, 3
        // metrics and 5 glyphs give 5 slots.
        advanceWidths = new int[Math.max(numGlyphs, numberOfHMetrics)];
        long position = input.getStreamPosition();
        input.seek(hmtx.offset);
        for (int i = 0; i < numberOfHMetrics; i++) {
            advanceWidths[i] = input.readUnsignedShort();
            // Skips the second 16-bit value of each metric.
            input.skipBytes(2);
        }
        // Glyphs past the last metric copy its width; with zero metrics the loop never runs and
        // every width stays 0.
        for (int i = numberOfHMetrics; numberOfHMetrics > 0 && i < advanceWidths.length; i++) {
            advanceWidths[i] = advanceWidths[numberOfHMetrics - 1];
        }
        input.seek(position);
    }

    public int getAdvanceWidth(int glyph) {
        return advanceWidths[glyph];
    }
}
