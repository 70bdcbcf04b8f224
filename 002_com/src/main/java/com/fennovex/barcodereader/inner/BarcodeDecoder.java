package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Scans a row of bar and space widths for the start and end symbols of one symbology, pairs them and hands each
 * pair to the symbology's row decoder.
 */
public abstract class BarcodeDecoder {
  /**
   * The character value that marks a symbol that could not be read.
   */
  protected static final int UNREADABLE = 65535;
  protected int symbologyId;
  protected int quietZoneRatio;
  protected int elementsPerSymbol;
  private float range;
  /**
   * Each entry is {position, element count}, found during the current scan.
   */
  private final ArrayList<int[]> starts = new ArrayList<int[]>();
  private final ArrayList<int[]> ends = new ArrayList<int[]>();

  /**
   * Sets the quiet zone tolerance (0 to 1) that scales the margins a pair needs.
   */
  protected void configure(float range) {
    this.range = range;
  }

  /**
   * Returns the number of characters a run of that many elements holds, or a negative number when no symbol
   * is that long.
   */
  public abstract int characterCount(int elementCount);

  public abstract boolean hasChecksum();

  public int checksumIndex(String value) {
    return -1;
  }

  public abstract double startMarginFactor();

  public abstract double endMarginFactor();

  protected abstract boolean isStartCandidate(int len, int[] counters, int pos, int widths);

  protected abstract int matchStart(int x0, int y0, int x2, int[] counters, int pos, int substringLength, int v,
      int widths, int best);

  protected abstract boolean isEndCandidate(int len, int[] counters, int pos, int widths);

  protected abstract int matchEnd(int x0, int y0, int x2, int[] counters, int pos, int substringLength, int v,
      int widths, int best, int limit);

  /**
   * Moves the window of elementsPerSymbol elements on by one bar and space; returns the new position, width and h.
   */
  protected abstract int[] advance(int[] counters, int pos, int n, int h);

  public abstract void decodeRow(int h, int[] counters, ResultCollector firstCollector,
      ResultCollector secondCollector);

  public abstract String formatText(String s);

  protected void addCandidate(int x0, int y0, int[] counters, int pos, int size, int substringLength, int value,
      boolean start, int v) {
    (start ? this.starts : this.ends).add(new int[] { pos, size });
  }

  /**
   * Scans the first len widths of a row, which begins and ends with a space, and decodes every start and end
   * pair whose length the symbology allows and whose quiet zones are wide enough. Returns the width of the
   * narrowest symbol matched, or -1 when none matched.
   */
  public int scanRow(int[] counters, int len, int y, ResultCollector firstCollector,
      ResultCollector secondCollector) {
    this.starts.clear();
    this.ends.clear();
    // An even count is cut by one so the row ends on a space, just as it starts with one.
    if ((len & 1) == 0)
      len--;
    if (len <= this.elementsPerSymbol)
      return -1;
    // Position 1 is the first bar, and x is its left edge after the leading space.
    int pos = 1;
    int x = counters[0];
    int n = 0;
    // n is the total width of the first window of elementsPerSymbol elements.
    for (int i = 1; i <= this.elementsPerSymbol; i++)
      n += counters[i];
    int best = Integer.MAX_VALUE;
    while (true) {
      if (isStartCandidate(len, counters, pos, n))
        best = matchStart(x, y, x + n, counters, pos, len - pos, y, n, best);
      if (isEndCandidate(len, counters, pos, n))
        best = matchEnd(x, y, x + n, counters, pos, len - pos, y, n, best, best);
      // Stops once no further full window fits before the trailing space.
      if (pos + 2 > len - this.elementsPerSymbol)
        break;
      // x moves over one bar and one space, as advance moves the window.
      x += counters[pos] + counters[pos + 1];
      int[] next = advance(counters, pos, n, len);
      pos = next[0];
      n = next[1];
    }
    if (best == Integer.MAX_VALUE)
      return -1;
    for (int[] start : this.starts) {
      for (int[] end : this.ends) {
        // h counts elements from the start to the end of the end symbol. A start at 1 and an end
        // at 20 with 9 elements give 28.
        int h = end[0] + end[1] - start[0];
        // Skips an end that stops before the start's own symbol does, and lengths the symbology
        // does not allow.
        if (h < start[1] || characterCount(h) < 0)
          continue;
        int sum = 0;
        for (int i = start[0]; i < start[0] + h; i++)
          sum += counters[i];
        // The mean element width scaled by range. A width of 280 over 28 elements with range 0.5
        // gives 5.
        double unit = this.range * sum / h;
        // The spaces before and after the symbol must each be at least the margin factor times
        // that unit.
        if (counters[start[0] - 1] < startMarginFactor() * unit || counters[start[0] + h] < endMarginFactor() * unit)
          continue;
        // The row decoder gets only the symbol's own widths, starting at index 0.
        decodeRow(h, Arrays.copyOfRange(counters, start[0], start[0] + h), firstCollector, secondCollector);
      }
    }
    return best;
  }

  /**
   * Hands a row's character values on: a read with an unreadable character goes raw to the second collector,
   * a whole one through formatText to the first.
   */
  protected void emitResult(ArrayList<Integer> values, ResultCollector firstCollector,
      ResultCollector secondCollector) {
    StringBuilder raw = new StringBuilder(values.size());
    boolean whole = true;
    for (int value : values) {
      raw.append((char) value);
      whole &= value != UNREADABLE;
    }
    if (!whole) {
      secondCollector.add(this.symbologyId, raw.toString());
      return;
    }
    String text = formatText(raw.toString());
    // A null from formatText drops the read.
    if (text != null)
      firstCollector.add(this.symbologyId, text);
  }
}
