package com.ixleza.barcoding.reading;

/**
 * How hard the reader works to read a barcode.
 */
public enum ReadingQuality
{
  /**
   * The only value, so every read uses this quality.
   */
  MOST_ACCURATE
}
