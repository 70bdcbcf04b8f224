package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.geometry.PdfPoint;

/**
 * A two point callout line is simply a straight line segment between start
 * and end point.
 */

public class TwoPointCalloutLine extends CalloutLine {

    /** Start point */
    private PdfPoint startPoint;
    
    /** End point */
    private PdfPoint endPoint;

    private static final String[] messages = 
        new String[] {
            decode(""), 
            decode(""),
            decode("")
            }; 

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
                return 69;
            case 1:
                return 61;
            case 2:
                return 96;
            case 3:
                return 77;
            default:
                return 71;
        }
    }

    /**
     * Construct a two point callout line
     * @param startPoint the point where the callout line begins.
     * @param endPoint the point where the callout line terminates.
     */    
    public TwoPointCalloutLine(PdfPoint startPoint, PdfPoint endPoint) {
        if (endPoint == null)  {
            throw new IllegalArgumentException(messages[2]);
        }
        
        setStartPoint(startPoint);
        setEndPoint(endPoint);
    }
    
    @Override
    public double [] toDoubleArray() {
        return new double[] {
                getStartPoint().getX(),
                getStartPoint().getY(),
                getEndPoint().getX(),
                getEndPoint().getY()
            };
    }
    
    public final PdfPoint getStartPoint() {
        return startPoint;
    }
    
    
    public final void setStartPoint(PdfPoint startPoint) {
        if (startPoint == null) {
            throw new IllegalArgumentException(messages[0]);
        }
        this.startPoint = startPoint;
    }
    
    
    public final PdfPoint getEndPoint() {
        return endPoint;
    }
    
    
    public final void setEndPoint(PdfPoint endPoint) {
        if (endPoint == null) {
            throw new IllegalArgumentException(messages[1]);
        }
        this.endPoint = endPoint;
    }
}
