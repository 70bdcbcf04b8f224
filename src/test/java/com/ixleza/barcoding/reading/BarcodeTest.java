package com.ixleza.barcoding.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

import org.junit.Test;

import com.fennovex.barcodereader.inner.BarcodeDecoder;
import com.fennovex.barcodereader.inner.ParityBarcodeReader;
import com.fennovex.barcodereader.inner.ResultCollector;

public class BarcodeTest {

    @Test
    public void readOptionsCopyAndCheckTheirRange() {
        ReadOpts opts = new ReadOpts();
        assertEquals(EnumSet.of(Directions.EAST), opts.getDirection());
        assertEquals(ReadingQuality.MOST_ACCURATE, opts.getReadingQuality());
        assertEquals(1.0f, opts.getQuietZoneTolerance(), 0f);
        Rectangle area = new Rectangle(1, 2, 30, 40);
        opts.setRectOfInterest(area);
        opts.setEnforceChecksum(true);
        opts.setScanBarsToRead(5);
        opts.setQuietZoneTolerance(0f);
        area.width = 99;
        ReadOpts copy = new ReadOpts(opts);
        assertEquals(new Rectangle(1, 2, 30, 40), copy.getRectOfInterest());
        assertTrue(copy.getEnforceChecksum());
        assertEquals(5, copy.getScanBarsToRead());
        assertEquals(0f, copy.getQuietZoneTolerance(), 0f);
        assertTrue(copy.getSymbology().isEmpty());
        for (float wrong : new float[] { -0.01f, 1.01f }) {
            try {
                copy.setQuietZoneTolerance(wrong);
                fail("tolerance " + wrong + " taken");
            } catch (IllegalArgumentException expected) {
                assertEquals(0f, copy.getQuietZoneTolerance(), 0f);
            }
        }
    }

    /** Start (4 narrow), middle pairs and end, every digit a tie of widths: a partial read. */
    private static int[] parityRow(int middlePairs) {
        int[] row = new int[27 + 10 * middlePairs];
        Arrays.fill(row, 4);
        Arrays.fill(row, 0, 4, 2);
        row[row.length - 3] = 8;
        return row;
    }

    @Test
    public void parityRowDecodesStartMiddleAndEnd() {
        ResultCollector whole = new ResultCollector();
        ResultCollector partial = new ResultCollector();
        ParityBarcodeReader reader = new ParityBarcodeReader(false, 1f);
        int[] row = parityRow(1);
        reader.decodeRow(row.length, row, whole, partial);
        assertNull(whole.getBest());
        assertEquals(1, partial.getVotes("\uffff\uffff\uffff\uffff\uffff\uffff"));

        reader.decodeRow(row.length - 1, row, whole, whole);
        row[20] = 0;
        reader.decodeRow(row.length, row, whole, whole);
        assertNull(whole.getBest());
    }

    @Test
    public void parityCharacterCountIsTheDigitsARowDecodesTo() {
        ParityBarcodeReader reader = new ParityBarcodeReader(false, 1f);
        assertEquals(4, reader.characterCount(parityRow(0).length));
        assertEquals(6, reader.characterCount(parityRow(1).length));
        assertTrue(reader.characterCount(17) < 0);
    }

    @Test
    public void parityTextChecksChecksumOnlyWhenAsked() {
        String good = "\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0000";
        String bad = "\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0001";
        assertEquals("12345670", new ParityBarcodeReader(true, 1f).formatText(good));
        assertNull(new ParityBarcodeReader(true, 1f).formatText(bad));
        assertEquals("12345671", new ParityBarcodeReader(false, 1f).formatText(bad));
    }

    /** Starts with bars 2:1, ends with 1:2; each bar between is a digit of its width. */
    private static class TwoBarDecoder extends BarcodeDecoder {
        TwoBarDecoder(float range) {
                this.quietZoneRatio = 2;
            this.elementsPerSymbol = 3;
            configure(range);
        }

        public int characterCount(int h) { return h >= 7 ? (h - 7) / 2 : -1; }
        public boolean hasChecksum() { return false; }
        public double startMarginFactor() { return 1.0; }
        public double endMarginFactor() { return 1.0; }
        protected boolean isStartCandidate(int len, int[] c, int pos, int widths) { return true; }
        protected boolean isEndCandidate(int len, int[] c, int pos, int widths) { return true; }

        protected int matchStart(int x0, int y0, int x2, int[] c, int pos, int sl, int v, int n, int best) {
            if (c[pos] != 2 * c[pos + 2])
                return best;
            addCandidate(x0, y0, c, pos, 3, sl, 0, true, v);
            return Math.min(n, best);
        }

        protected int matchEnd(int x0, int y0, int x2, int[] c, int pos, int sl, int v, int n, int best, int limit) {
            if (2 * c[pos] != c[pos + 2])
                return best;
            addCandidate(x0, y0, c, pos, 3, sl, 0, false, v);
            return Math.min(n, best);
        }

        protected int[] advance(int[] c, int pos, int n, int h) {
            n -= c[pos] + c[pos + 1];
            pos += 2;
            return new int[] { pos, n + c[pos + 1] + c[pos + 2], h };
        }

        public void decodeRow(int h, int[] c, ResultCollector first, ResultCollector second) {
            ArrayList<Integer> digits = new ArrayList<Integer>();
            for (int i = 4; i < h - 3; i += 2)
                digits.add(c[i]);
            emitResult(digits, first, second);
        }

        public String formatText(String s) {
            StringBuilder text = new StringBuilder();
            for (char c : s.toCharArray())
                text.append((char) (c + '0'));
            return text.toString();
        }
    }

    @Test
    public void scanPairsStartWithEndAndVotesOverRows() {
        int[] row = { 10, 4, 1, 2, 1, 3, 1, 2, 1, 4, 10, 5 };
        int[] other = { 10, 4, 1, 2, 1, 5, 1, 2, 1, 4, 10 };
        ResultCollector results = new ResultCollector();
        ResultCollector partial = new ResultCollector();
        TwoBarDecoder decoder = new TwoBarDecoder(1f);
        for (int y = 0; y < 3; y++)
            assertEquals(7, decoder.scanRow(row, row.length, y, results, partial));
        decoder.scanRow(other, other.length, 3, results, partial);
        assertEquals("3", results.getBest());
        assertEquals(3, results.getVotes("3"));
        assertEquals(1, results.getVotes("5"));

        int[] nothing = { 10, 1, 1, 1, 1, 1, 1, 1, 10 };
        assertEquals(-1, decoder.scanRow(nothing, nothing.length, 0, partial, partial));
        assertNull(partial.getBest());
    }

    @Test
    public void quietZonesScaleWithTheTolerance() {
        int[] row = { 2, 4, 1, 2, 1, 3, 1, 2, 1, 4, 10 };
        ResultCollector strict = new ResultCollector();
        new TwoBarDecoder(1f).scanRow(row, row.length, 0, strict, strict);
        assertNull(strict.getBest());
        ResultCollector loose = new ResultCollector();
        new TwoBarDecoder(0.5f).scanRow(row, row.length, 0, loose, loose);
        assertEquals("3", loose.getBest());
    }
}
