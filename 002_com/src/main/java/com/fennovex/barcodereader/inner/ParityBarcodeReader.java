/*
 * Decodes a barcode whose digits come in pairs, the first digit of each pair read from five bars
 * and the second from the five spaces between them, with exactly two wide elements in each group
 * of five. The scanning hooks isStartCandidate, matchStart, isEndCandidate, matchEnd and advance
 * slide a 14-element window over a row of element widths and register start and end symbols
 * through addCandidate. decodeRow reads a whole row as a 14-element start symbol, then 10-element
 * pairs, then a 13-element end symbol. decodePattern classifies widths for all three shapes using
 * shared instance buffers, and formatText applies the optional checksum before turning digit
 * values into text.
 */
package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.Hashtable;

public class ParityBarcodeReader extends BarcodeDecoder {
  /**
   * Maps each five-character narrow/wide string ('0' narrow, '1' wide) to its index in
   * patternStrings, which is the digit it encodes; it is filled by the static block, which runs
   * after patternStrings because it comes later in the source.
   */
  private static Hashtable<String, Integer> patternIndex;
  private static String[] patternStrings = {
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode("")
  };
  /**
   * Reused for every row: decodeRow clears it and then appends two digits per decoded symbol.
   */
  private ArrayList<Integer> digits;
  /**
   * Sized for the 14-element start symbol; after decodePattern its first ten entries hold the
   * wide/narrow marks of one digit pair.
   */
  private char[] digitBuffer;
  private char[] parityHigh;
  private char[] parityLow;
  /**
   * Working copy of the element widths; decodePattern sets each chosen wide element to -1 so the
   * next search skips it.
   */
  private int[] widths;
  private boolean checksumEnabled;
  public ParityBarcodeReader(boolean useChecksum, float range) {
    this.digits = new ArrayList<Integer>();
    this.digitBuffer = new char[14];
    this.parityHigh = new char[5];
    this.parityLow = new char[5];
    this.widths = new int[14];
    this.checksumEnabled = useChecksum;
    this.symbologyId = 6;
    this.quietZoneRatio = 2;
    // Width of the sliding window used by the start and end hooks and by advance.
    this.elementsPerSymbol = 14;
    super.configure(range);
  }
  
  // Strings are stored XOR-masked with a rotating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 22;
          break;
        case 1:
          key = 81;
          break;
        case 2:
          key = 37;
          break;
        case 3:
          key = 9;
          break;
        default:
          key = 85;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }
  
  @Override
  public int characterCount(int elementCount) {
    // Start (14) plus end (13) is 27 elements for four digits, and each further pair adds 10, so
    // 37 gives (37 - 7) / 5 = 6 digits.
    if (elementCount >= 27 && elementCount % 10 == 7) {
      return (elementCount - 7) / 5;
    }
    return -1;
  }
  
  @Override
  public boolean hasChecksum() {
    return this.checksumEnabled;
  }
  
  @Override
  public int checksumIndex(String value) {
    if (!this.checksumEnabled) {
      return -1;
    }
    return value.length() - 1;
  }
  
  @Override
  public double startMarginFactor() {
    return 0.0D;
  }
  
  @Override
  public double endMarginFactor() {
    return 0.0D;
  }
  
  @Override
  protected boolean isStartCandidate(int len, int[] counters, int pos, int widths) {
    // Needs room for the element after the window, a leading quiet zone at least 1/quietZoneRatio
    // of the window width (or the row's first element), and a following element narrower than half
    // the window.
    return (pos < len - 14 && 
      (pos == 1 || widths < counters[pos - 1] * this.quietZoneRatio) && 
      counters[pos + 14] < widths / 2);
  }
  
  @Override
  protected int matchStart(int x0, int y0, int x2, int[] counters, int pos, int substring_length, int v, int widths, int best) {
    // 18 modules counts wide as two narrow: four narrow guard elements (4) plus one pair (6 narrow
    // + 4 wide × 2 = 14).
    int p = decodePattern(counters, pos, 14, 18, widths, 256, 511);
    if (p != -1) {
      // Only the bar digit is checked here; a tie gives 10 and rejects the candidate.
      int pH = (p - 256) / 16;
      if (pH < 10) {
        addCandidate(x0, y0, counters, pos, 14, substring_length, pH, true, v);
        if (widths < best)
          return widths; 
      } 
    } 
    return best;
  }
  
  @Override
  protected boolean isEndCandidate(int len, int[] counters, int pos, int widths) {
    // The end symbol has 13 elements, so the window's 14th element is the trailing space and is
    // removed from the width first.
    widths -= counters[pos + 13];
    return (counters[pos - 1] < widths / 2 && (
      pos == len - 14 || widths < counters[pos + 13] * this.quietZoneRatio));
  }
  
  @Override
  protected int matchEnd(int x0, int y0, int x2, int[] counters, int pos, int substring_length, int v, int widths, int best, int limit) {
    int p = decodePattern(counters, pos, 13, 18, widths - counters[pos + 13], 512, 767);
    if (p != -1) {
      // Despite its name, the remainder by 16 is the space digit of the packed value.
      int pH = (p - 512) % 16;
      if (pH < 10) {
        addCandidate(x0, y0, counters, pos, 13, substring_length, pH, false, v);
        if (widths < best)
          return widths; 
      } 
    } 
    return best;
  }
  
  @Override
  protected int[] advance(int[] counters, int pos, int n, int h) {
    // Slides the window by one bar/space pair and keeps n equal to the sum of the 14 elements now
    // covered.
    n -= counters[pos] + counters[pos + 1];
    pos += 2;
    n += counters[pos + 12] + counters[pos + 13];
    return new int[] { pos, n, h };
  }
  
  @Override
  public void decodeRow(int h, int[] counters, ResultCollector firstCollector, ResultCollector secondCollector) {
    int p = decodePattern(counters, 0, 14, 18, -1, 256, 511);
    if (p < 256 || p >= 512)
      return; 
    this.digits.clear();
    p -= 256;
    int pH = p / 16;
    int pL = p % 16;
    // 10 means decodePattern found tied widths, so the digit is kept as UNREADABLE rather than
    // rejecting the row.
    if (pH == 10)
      pH = UNREADABLE; 
    this.digits.add(Integer.valueOf(pH));
    if (pL == 10)
      pL = UNREADABLE; 
    this.digits.add(Integer.valueOf(pL));
    int pos = 14;
    // Pairs are read while more than an end symbol's 13 elements remain; with 37 elements one pair
    // is read at 14 and the loop stops at 24.
    while (h - pos > 13) {
      p = decodePattern(counters, pos, 10, 14, -1, 0, 255);
      if (p < 0 || p >= 256)
        return; 
      pH = p / 16;
      pL = p % 16;
      if (pH == 10)
        pH = UNREADABLE; 
      this.digits.add(Integer.valueOf(pH));
      if (pL == 10)
        pL = UNREADABLE; 
      this.digits.add(Integer.valueOf(pL));
      pos += 10;
    } 
    // Any other remainder means the row does not end on a whole end symbol.
    if (h - pos != 13)
      return; 
    p = decodePattern(counters, pos, 13, 18, -1, 512, 767);
    if (p < 512 || p >= 768)
      return; 
    p -= 512;
    pH = p / 16;
    pL = p % 16;
    if (pH == 10)
      pH = UNREADABLE; 
    this.digits.add(Integer.valueOf(pH));
    if (pL == 10)
      pL = UNREADABLE; 
    this.digits.add(Integer.valueOf(pL));
    emitResult(this.digits, firstCollector, secondCollector);
  }
  
  private boolean checkChecksum(String text) {
    int oddSum = 0;
    int evenSum = 0;
    // Characters are digit values 0–9, not ASCII. Example 1,2,3,6: bar-weighted sum (3 + 1) × 3 =
    // 12, plus 2, plus check 6 gives 20, which passes.
    int check = text.charAt(text.length() - 1);
    for (int i = text.length() - 2; i >= 0; i -= 2)
      evenSum += text.charAt(i); 
    for (int j = text.length() - 3; j >= 0; j -= 2)
      oddSum += text.charAt(j); 
    return (evenSum * 3 + oddSum + check) % 10 == 0;
  }
  
  // Returns the two digits packed as high * 16 + low, offset by 256 for a start
  // symbol and by 512 for an end symbol, or -1 when no pattern matches.
  private int decodePattern(int[] counters, int pos, int symbolSize, int modules, int n, int id_offset, int id_max) {
    int i;
    if (n == -1) {
      n = 0;
      for (i = 0; i < symbolSize; i++)
        n += counters[pos + i]; 
    } 
    // t is 1.5 modules; each element must lie between half a module and six modules.
    int t = n * 3 / (modules * 2);
    for (i = 0; i < symbolSize; i++) {
      int n0 = counters[pos + i];
      if (n0 < t / 3)
        return -1; 
      if (n0 > t * 4)
        return -1; 
    } 
    for (i = 0; i < symbolSize; i++) {
      this.widths[i] = counters[pos + i];
      this.digitBuffer[i] = '0';
    } 
    int maxWidth = 0;
    boolean barsTied = false;
    // The end symbol has a third wide bar, its terminator, besides the pair's two.
    int j = (symbolSize == 13) ? 3 : 2;
    int k = 0;
    while (k < j) {
      int maxIndex = 0;
      maxWidth = 0;
      for (int m = 0; m < symbolSize; m += 2) {
        if (this.widths[m] > maxWidth) {
          maxWidth = this.widths[m];
          maxIndex = m;
        } 
      } 
      this.widths[maxIndex] = -1;
      this.digitBuffer[maxIndex] = '1';
      k++;
    } 
    // maxWidth is now the narrowest chosen bar; another bar of equal width makes the choice
    // ambiguous.
    for (int r = 0; r < symbolSize; r += 2) {
      if (this.widths[r] == maxWidth)
        barsTied = true; 
    } 
    boolean spacesTied = false;
    int s = 0;
    while (s < 2) {
      int maxIndex = 0;
      maxWidth = 0;
      for (int m = 1; m < symbolSize; m += 2) {
        if (this.widths[m] > maxWidth) {
          maxWidth = this.widths[m];
          maxIndex = m;
        } 
      } 
      this.widths[maxIndex] = -1;
      this.digitBuffer[maxIndex] = '1';
      s++;
    } 
    for (int i1 = 1; i1 < symbolSize; i1 += 2) {
      if (this.widths[i1] == maxWidth)
        spacesTied = true; 
    } 
    // The start symbol's four guard elements must all be narrow and are then dropped; the end
    // symbol must finish wide bar, narrow space, narrow bar.
    if (symbolSize == 14) {
      for (int i1 = 0; i1 < 4; i1++) {
        if (this.digitBuffer[i1] != '0')
          return -1; 
      } 
      for (int i1 = 4; i1 < 14; i1++)
        this.digitBuffer[i1 - 4] = this.digitBuffer[i1]; 
    } else if (symbolSize == 13 && (this.digitBuffer[10] != '1' || this.digitBuffer[11] != '0' || this.digitBuffer[12] != '0')) {
      return -1;
    } 
    for (int i1 = 0; i1 < 10; i1 += 2) {
      this.parityHigh[i1 / 2] = this.digitBuffer[i1];
      this.parityLow[i1 / 2] = this.digitBuffer[i1 + 1];
    } 
    String parityHighStr = new String(this.parityHigh);
    String parityLowStr = new String(this.parityLow);
    int pH = 0;
    // Ties give 10, an unknown pattern rejects the symbol.
    if (barsTied) {
      pH = 10;
    } else if (patternIndex.containsKey(parityHighStr)) {
      pH = patternIndex.get(parityHighStr).intValue();
    } else {
      return -1;
    } 
    int pL = 0;
    if (spacesTied) {
      pL = 10;
    } else if (patternIndex.containsKey(parityLowStr)) {
      pL = patternIndex.get(parityLowStr).intValue();
    } else {
      return -1;
    } 
    int p = pH * 16 + pL;
    if (symbolSize == 14) {
      p += 256;
    } else if (symbolSize == 13) {
      p += 512;
    } 
    return p;
  }
  
  @Override
  public String formatText(String s) {
    // Returns null when checksum checking is on and the digits fail it.
    if (this.checksumEnabled && 
      !checkChecksum(s))
      return null; 
    String r = "";
    for (int i = 0; i < s.length(); i++) {
      char o = s.charAt(i);
      // Adding 48 turns digit value 7 into '7'.
      r += (char)(o + 48);
    } 
    return r;
  }
  
  static {
    patternIndex = new Hashtable<String, Integer>();
    for (int p = 0; p < patternStrings.length; p++)
      patternIndex.put(patternStrings[p], Integer.valueOf(p)); 
  }
}
