package com.ixleza.barcoding.reading;

import java.awt.Rectangle;
import java.util.EnumSet;

/**
 * Options that govern how the barcodes are read.
 */
public class ReadOpts
{
  private static final String TOLERANCE_MESSAGE = decode("", 45, 114, 62, 90, 38);

  private EnumSet<Code39Options> code39Options;

  private EnumSet<Directions> directions;

  private boolean enforceChecksum;

  private ReadingQuality readingQuality;

  private Rectangle rectOfInterest;

  private int scanBarsToRead;

  private boolean skipAllValidation;

  private EnumSet<Symbologies> symbologies;

  private float quietZoneTolerance;

  // Strings are stored XOR-encoded with a repeating key
  private static String decode(String encoded, int... key)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      chars[i] = (char) (chars[i] ^ key[i % key.length]);
    }
    return new String(chars).intern();
  }


    // ********************************************
    // **********GETTERS & SETTERS BELOW***********
    // ********************************************

  /**
   * Gets the Code39 specific options for reading Code 39 barcodes.
   */
  public final EnumSet<Code39Options> getCode39Options()
  {
    return this.code39Options;
  }

  /**
   * Sets the Code39 specific options for reading Code 39 barcodes.
   */
  public final void setCode39Options(EnumSet<Code39Options> value)
  {
    this.code39Options = EnumSet.copyOf(value);
  }

  /**
   * Sets the Code39 specific options for reading Code 39 barcodes.
   */
  public final void setCode39Options(Code39Options value)
  {
    this.setCode39Options(EnumSet.of(value));
  }

  /**
   * Gets a value that indicates the scan direction(s) used to read the
   * barcode.
   */
  public final EnumSet<Directions> getDirection()
  {
    return this.directions;
  }

  /**
   * Sets a value that indicates the scan direction(s) used to read the
   * barcode.
   */
  public final void setDirection(EnumSet<Directions> value)
  {
    this.directions = EnumSet.copyOf(value);
  }

  /**
   * Sets a value that indicates the scan direction(s) used to read the
   * barcode.
   */
  public final void setDirection(Directions value)
  {
    this.setDirection(EnumSet.of(value));
  }

  /**
   * Gets a value determining if checksum should be enforced.
   */
  public final boolean getEnforceChecksum()
  {
    return this.enforceChecksum;
  }

  /**
   * Sets a value determining if checksum should be enforced.
   */
  public final void setEnforceChecksum(boolean value)
  {
    this.enforceChecksum = value;
  }

  /**
   * Gets a value representing the reading quality.
   */
  public final ReadingQuality getReadingQuality()
  {
    return this.readingQuality;
  }

  /**
   * Sets a value representing the reading quality.
   */
  public final void setReadingQuality(ReadingQuality value)
  {
    this.readingQuality = value;
  }

  /**
   * Gets a value that defines a rectangle to be used to search for a barcode
   * image(s).
   */
  public final Rectangle getRectOfInterest()
  {
    return this.rectOfInterest;
  }

  /**
   * Sets a value that defines a rectangle to be used to search for a barcode
   * image(s).
   */
  public final void setRectOfInterest(Rectangle value)
  {
    this.rectOfInterest = (Rectangle) value.clone();
  }

  /**
   * Gets a value indicating the minimum number of bars to be read in a row of
   * pixels.
   */
  public final int getScanBarsToRead()
  {
    return this.scanBarsToRead;
  }

  /**
   * Sets a value indicating the minimum number of bars to be read in a row of
   * pixels.
   */
  public final void setScanBarsToRead(int value)
  {
    this.scanBarsToRead = value;
  }

  /**
   * Gets a value indicating the skipping of all validations.
   */
  public final boolean getSkipAllValidation()
  {
    return this.skipAllValidation;
  }

  /**
   * Sets a value indicating the skipping of all validations.
   */
  public final void setSkipAllValidation(boolean value)
  {
    this.skipAllValidation = value;
  }

  /**
   * Gets a set containing all bar code symbologies to read.
   */
  public final EnumSet<Symbologies> getSymbology()
  {
    return this.symbologies;
  }

  /**
   * Sets a set containing all bar code symbologies to read.
   */
  public final void setSymbology(EnumSet<Symbologies> value)
  {
    this.symbologies = EnumSet.copyOf(value);
  }

  /**
   * Sets a single bar code symbology to read.
   */
  public final void setSymbology(Symbologies value)
  {
    this.setSymbology(EnumSet.of(value));
  }

  /**
   * Gets the quiet zone tolerance, a float ranging from 0 to 1.
   */
  public final float getQuietZoneTolerance()
  {
    return this.quietZoneTolerance;
  }

  /**
   * Sets the quiet zone tolerance, a float ranging from 0 to 1.
   */
  public final void setQuietZoneTolerance(float value)
  {
    try
    {
      if (this.isWithinTolerance(value))
      {
        this.quietZoneTolerance = value;
      }
      else
      {
        throw new IllegalArgumentException(TOLERANCE_MESSAGE);
      }
    }
    catch (IllegalArgumentException exp)
    {
      throw exp;
    }
  }

  private boolean isWithinTolerance(float value)
  {
    return value >= 0 && value <= 1;
  }


  public ReadOpts()
  {
    this.code39Options = EnumSet.noneOf(Code39Options.class);
    this.directions = EnumSet.of(Directions.EAST);
    this.enforceChecksum = false;
    this.readingQuality = ReadingQuality.MOST_ACCURATE;
    this.rectOfInterest = new Rectangle();
    this.scanBarsToRead = Integer.MAX_VALUE;
    this.skipAllValidation = false;
    this.symbologies = EnumSet.noneOf(Symbologies.class);
    this.quietZoneTolerance = 1.0f;
  }

  public ReadOpts(ReadOpts original)
  {
    this();
    this.setCode39Options(original.getCode39Options());
    this.setSymbology(original.getSymbology());
    this.setEnforceChecksum(original.getEnforceChecksum());
    this.setDirection(original.getDirection());
    this.setRectOfInterest(original.getRectOfInterest());
    this.setScanBarsToRead(original.getScanBarsToRead());
    this.setReadingQuality(original.getReadingQuality());
    this.setSkipAllValidation(original.getSkipAllValidation());
    this.setQuietZoneTolerance(original.getQuietZoneTolerance());
  }
}
