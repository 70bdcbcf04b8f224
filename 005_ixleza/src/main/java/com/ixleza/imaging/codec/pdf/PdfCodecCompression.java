/*
 * Carries a PDF compression type together with the JPEG quality and JPEG 2000 factor used with it.
 * Every constructor chains to the single-argument one, which sets the quality to 80 through the
 * validating setter. Only the quality is checked: checkQualityRange accepts 1 to 100 and is
 * applied both on construction and in setJpegQuality. The JPEG 2000 factor is stored unchecked and
 * stays 0.0 unless a constructor or setter supplies it.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.codec.CodecCompression;

/**
 * PdfCodecCompression holds the compression settings specific to the PDF codec:
 * the compression type, the JPEG quality and the JPEG 2000 compression factor.
 */
public class PdfCodecCompression extends CodecCompression 
{
    private PdfCompressionType compression;
    private int jpegQuality;
    private double jpeg2000CompressionFactor;

    public PdfCodecCompression(PdfCompressionType type)
    {
        setCompression(type);
        // Goes through the setter, so the default also passes the range check.
        setJpegQuality(80);
    }

    public PdfCodecCompression(PdfCompressionType type, int jpegQuality)
    {
        this(type);
        // Checked before assignment, so an out-of-range value throws before the default 80 is
        // replaced.
        checkQualityRange(strings[2], jpegQuality);
        this.jpegQuality = jpegQuality;
    }

    public PdfCodecCompression(PdfCompressionType type, double jpeg2000CompressionFactor)
    {
        this(type);
        // Stored as given with no range check; the other constructors leave it at 0.0.
        this.jpeg2000CompressionFactor = jpeg2000CompressionFactor;
    }

    /**
     * Worked bounds: 0 and -5 fail the first test, 101 fails the second, and 1 and 100 both pass.
     */
    private void checkQualityRange(String parameterName, int quality)
    {
        if (quality <= 0) {
            throw new IllegalArgumentException(parameterName + strings[0]);
        }
        if (quality > 100) {
            throw new IllegalArgumentException(parameterName + strings[1]);
        }
    }

    public final PdfCompressionType getCompression()
    {
        return compression;
    }

    /**
     * No check is made, so any value given, null included, is stored.
     */
    public final void setCompression(PdfCompressionType compression)
    {
        this.compression = compression;
    }

    public final int getJpegQuality()
    {
        return jpegQuality;
    }

    /**
     * Uses the same range rule as the quality constructor, so the value can never leave 1 to 100.
     */
    public final void setJpegQuality(int value)
    {
        checkQualityRange(strings[3], value);
        jpegQuality = value;
    }

    public final double getJpeg2000CompressionFactor()
    {
        return jpeg2000CompressionFactor;
    }

    public final void setJpeg2000CompressionFactor(double jpeg2000CompressionFactor)
    {
        this.jpeg2000CompressionFactor = jpeg2000CompressionFactor;
    }
    
    /**
     * Parameter names and range messages; the range errors join a name with a message.
     */
    private static final String[] strings;
    
    static {
        // Each entry is XOR-encoded with a repeating five-character key
        String[] encoded = { "", "", "", "" };
        String[] s = new String[encoded.length];
        
        for (int n = 0; n < encoded.length; n++) {
            StringBuilder sb = new StringBuilder();
            char[] stringChars = encoded[n].toCharArray();
            for (int i = 0; i < stringChars.length; i++) {
                sb.append((char) (
                    stringChars[i] ^
                    "yf\u0018jH".charAt(i % "yf\u0018jH".length())));
            }
            s[n] = sb.toString().intern();
        }
        strings = s;
    }
}
