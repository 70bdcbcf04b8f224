package com.ixleza.barcoding.reading;

/**
 * Directions in which a barcode is scanned.
 */
public enum Directions
{
  /**
   * The only value, so every scan uses this direction.
   */
  EAST
}
