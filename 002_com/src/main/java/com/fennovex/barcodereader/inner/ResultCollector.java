package com.fennovex.barcodereader.inner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts the votes that the scan rows give each decoded text.
 */
public class ResultCollector {
  private final LinkedHashMap<String, int[]> results = new LinkedHashMap<String, int[]>();

  public void add(int symbology, String text) {
    int[] entry = this.results.get(text);
    if (entry == null) {
      // The symbology of a text's first vote is kept, and later votes only add to the count.
      this.results.put(text, new int[] { symbology, 1 });
    } else {
      entry[1]++;
    }
  }

  public int getVotes(String text) {
    int[] entry = this.results.get(text);
    return (entry == null) ? 0 : entry[1];
  }

  public int getSymbology(String text) {
    int[] entry = this.results.get(text);
    return (entry == null) ? -1 : entry[0];
  }

  /**
   * Returns the text with the most votes (the first found on a tie), or null when none was read.
   */
  public String getBest() {
    String best = null;
    int votes = 0;
    for (Map.Entry<String, int[]> entry : this.results.entrySet()) {
      // Strictly greater, so on a tie the text added first wins.
      if (entry.getValue()[1] > votes) {
        votes = entry.getValue()[1];
        best = entry.getKey();
      }
    }
    return best;
  }
}
