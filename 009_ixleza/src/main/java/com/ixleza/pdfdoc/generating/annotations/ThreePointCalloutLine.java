package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.geometry.PdfPoint;

/**
 * A three point callout line is a two point callout line (from which it extends)
 * with an additional knee point, where the callout line bends on its way from
 * the start point to the end point.
 */

public class ThreePointCalloutLine extends TwoPointCalloutLine  {
  
    private PdfPoint kneePoint;
    
    private static final String nullPointMessage = decode("");

    /**
     * Reverses the character masking applied to the string constants of this class.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ mask(i));
        }
        return new String(chars).intern();
    }

    private static int mask(int index) {
        switch (index % 5) {
            case 0:
                return 117;
            case 1:
                return 27;
            case 2:
                return 110;
            case 3:
                return 81;
            default:
                return 75;
        }
    }
    
    /**
     * Construct a three point callout line from the given three points.
     * @param startPoint the start point of the callout line.
     * @param endPoint the point where the callout line terminates.
     * @param knee the point where the callout line bends.
     */
    public ThreePointCalloutLine(PdfPoint startPoint, PdfPoint endPoint, PdfPoint knee) {
        super(startPoint, endPoint);
        setKneePoint(knee);
    }

    @Override
    public double [] toDoubleArray() {
        return new double[] {
                getStartPoint().getX(),
                getStartPoint().getY(),
                getKneePoint().getX(),
                getKneePoint().getY(),
                getEndPoint().getX(),
                getEndPoint().getY()
            };
    }    
    
    public final PdfPoint getKneePoint() {
        return kneePoint;
    }
    
    
    public final void setKneePoint(PdfPoint kneePoint) {
        if (kneePoint == null) {
            throw new IllegalArgumentException(nullPointMessage);
        }
        this.kneePoint = kneePoint;
    }
}
