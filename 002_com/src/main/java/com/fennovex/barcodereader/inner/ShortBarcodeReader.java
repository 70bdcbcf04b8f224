/*
 * Decodes a symbol of exactly seven elements that carries a single character, found by classifying
 * each element as narrow or wide. The instance builds patternIndex from the static patterns array,
 * lookupPattern turns widths into a decimal key and looks it up, and formatText maps the resulting
 * index to text through the lookup strings. The scanning hooks slide a seven-element window and
 * register each match as both a start and an end.
 */
package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.Hashtable;

public class ShortBarcodeReader extends BarcodeDecoder {
  private static final String[] lookup = new String[] { decode(""), decode("") };
  private static int[] patterns = new int[0];
  /**
   * Per instance, maps each pattern key to its position in patterns; the position is the decoded
   * value.
   */
  private Hashtable<Integer, Integer> patternIndex;
  public ShortBarcodeReader(float range) {
    buildIndex();
    this.symbologyId = 9;
    this.quietZoneRatio = 2;
    this.elementsPerSymbol = 7;
    super.configure(range);
  }
  
  // Strings are stored XOR-masked with a rotating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 118;
          break;
        case 1:
          key = 70;
          break;
        case 2:
          key = 14;
          break;
        case 3:
          key = 2;
          break;
        default:
          key = 100;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }
  
  private void buildIndex() {
    this.patternIndex = new Hashtable<Integer, Integer>();
    for (int i = 0; i < patterns.length; i++)
      this.patternIndex.put(Integer.valueOf(patterns[i]), Integer.valueOf(i)); 
  }
  
  @Override
  public int characterCount(int elementCount) {
    if (elementCount == 7)
      return 1; 
    return -1;
  }
  
  @Override
  public boolean hasChecksum() {
    return false;
  }
  
  @Override
  public double startMarginFactor() {
    return 1.0D;
  }
  
  @Override
  public double endMarginFactor() {
    return 1.0D;
  }
  
  @Override
  protected boolean isStartCandidate(int len, int[] counters, int pos, int widths) {
    // Needs a leading quiet zone (or the row's first element) and, unless at the last window
    // position, a following element wider than half the window.
    return ((pos == 1 || widths < counters[pos - 1] * this.quietZoneRatio) && 
      (pos == len - 8 || counters[pos + 7] > widths / 2));
  }
  
  @Override
  protected int matchStart(int x0, int y0, int x2, int[] counters, int pos, int substringLength, int v, int widths, int best) {
    int code = lookupPattern(counters, pos, 7, 12);
    if (code != -1) {
      addCandidate(x0, y0, counters, pos, 7, substringLength, code, true, v);
      if (widths < best)
        best = widths; 
      // A whole code is one symbol, so the same match is also registered as an end.
      addCandidate(x0, y0, counters, pos, 7, substringLength, code, false, v);
      if (widths < best)
        return widths; 
    } 
    return best;
  }
  
  @Override
  protected boolean isEndCandidate(int len, int[] counters, int pos, int widths) {
    // Always false: ends come from matchStart's second addCandidate.
    return false;
  }
  
  @Override
  protected int matchEnd(int x0, int y0, int x2, int[] counters, int pos, int substringLength, int v, int widths, int best, int limit) {
    return best;
  }

  @Override
  protected int[] advance(int[] counters, int pos, int n, int h) {
    // Shifts the window by two elements, adding the two now at its end so n stays the
    // seven-element sum.
    n -= counters[pos] + counters[pos + 1];
    pos += 2;
    n += counters[pos + 5] + counters[pos + 6];
    return new int[] { pos, n, h };
  }
  
  @Override
  public void decodeRow(int h, int[] counters, ResultCollector firstCollector, ResultCollector secondCollector) {
    // The row is read as a single symbol starting at element 0.
    int code = lookupPattern(counters, 0, 7, 12);
    if (code != -1) {
      ArrayList<Integer> values = new ArrayList<Integer>(1);
      values.add(Integer.valueOf(code));
      emitResult(values, firstCollector, secondCollector);
    } 
  }
  
  // Encodes each element as 1 (narrow) or 2 (wide) into a decimal pattern key.
  private int lookupPattern(int[] counters, int pos, int size, int w) {
    int sum = 0;
    int i;
    for (i = 0; i < size; i++)
      sum += counters[pos + i]; 
    // Rows narrower than 40 width units in total are rejected.
    if (sum < 40)
      return -1; 
    // Dividing by six treats one element as wide. Example: widths 5,5,5,15,5,5,5 give sum 45, unit
    // 7, key 1112111.
    int unit = sum / (size - 1);
    int code = 0;
    for (i = 0; i < size; i++) {
      code *= 10;
      int cn = counters[pos + i];
      if (cn < unit / 4 || cn > unit * 4)
        return -1; 
      // Each element must lie between a quarter and four times unit; up to unit counts as narrow
      // (1), wider as wide (2).
      if (cn <= unit) {
        code++;
      } else {
        code += 2;
      } 
    } 
    if (this.patternIndex.containsKey(Integer.valueOf(code)))
      return this.patternIndex.get(Integer.valueOf(code)).intValue(); 
    return -1;
  }
  
  @Override
  public String formatText(String s) {
    char code = s.charAt(0);
    // The single character is an index into lookup[0]; the result is lookup[1] followed by that
    // character.
    return lookup[1] + lookup[0].charAt(code);
  }
}
