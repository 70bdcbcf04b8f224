/*
 * Packs a CMYK color into one int, one byte per channel with levels 0 to 255, and converts it to
 * and from an RGB Color. The constructors fill the packed value from a raw int, from four
 * range-checked levels, or from an RGB color, and getRgb applies the inverse formula.
 */
package com.ixleza.imaging;

/** Simple CMYK color, packed into a single int. **/
public class CmykColor {
    /**
     * Cyan sits in bits 24 to 31, magenta in 16 to 23, yellow in 8 to 15 and black in 0 to 7.
     */
    private int m_packedValue;
    private final static String errorText;

    public CmykColor(int color) {
        m_packedValue = color;
    }
    
    public CmykColor(int c, int m, int y, int k) {
        // Each level must lie in 0 to 255, so the masks below never drop bits.
        if (c < 0 || c > 255 || m < 0 || m > 255 || y < 0 || y > 255 || k < 0 || k > 255) {
        	throw new IllegalArgumentException(errorText);
        }
        m_packedValue = ((c & 0xff) << 24) | 
        				((m & 0xff) << 16) | 
        				((y & 0xff) << 8) | 
        				(k & 0xff);
    }
    
    public CmykColor(Color srgb) {
        int cKdiff = 255 - srgb.getR();
        int mKdiff = 255 - srgb.getG();
        int yKdiff = 255 - srgb.getB();
        // K is 255 minus the brightest channel, and C, M and Y are scaled by what remains; e.g.
        // RGB (255,0,0) gives diffs 0,255,255, so k=0, C=0, M=255 and Y=255.
        int k = Math.min(cKdiff, Math.min(mKdiff, yKdiff));
        int kNormalizer = 255 - k;
        // For black, kNormalizer is 0 and 0/0.0 is NaN, which casts to 0, so C, M and Y all become
        // 0.
        int c = (int)(((cKdiff - k) / (double)kNormalizer) * 255);
        int m = (int)(((mKdiff - k) / (double)kNormalizer) * 255);
        int y = (int)(((yKdiff - k) / (double)kNormalizer) * 255);
        m_packedValue = ((c & 0xff) << 24) | 
        				((m & 0xff) << 16) | 
        				((y & 0xff) << 8) |
        				(k & 0xff);
    }
    
    @Override
    public boolean equals(Object obj) {
    	return obj instanceof CmykColor && ((CmykColor)obj).m_packedValue == m_packedValue;
    }
    
    @Override
    public int hashCode() {
        return m_packedValue;
    }
    
    /** Get Cyan level **/
    public int getC() { return (m_packedValue >> 24) & 0xff; }
    
    /** Get Magenta level **/
    public int getM() { return (m_packedValue >> 16) & 0xff; }

    /** Get Yellow level **/
    public int getY() { return (m_packedValue >> 8) & 0xff; }
    
    /** Get Black level **/
    public int getK() { return m_packedValue & 0xff; }
    
    public Color getRgb() {
    	int k = getK();
        // Reverses the RGB constructor and clamps each sum at 255; e.g. CMYK (0,255,255,0) gives
        // RGB (255,0,0).
        int r = 255 - Math.min(255, (int)(((getC() / 255.0)) * (255 - k) + k));
        int g = 255 - Math.min(255, (int)(((getM() / 255.0)) * (255 - k) + k));
        int b = 255 - Math.min(255, (int)(((getY() / 255.0)) * (255 - k) + k));
        return new Color(r, g, b);        
    }
    
    static {
        // decodes the error message
        String encodedstring = (String.valueOf(""));
        StringBuilder str = new StringBuilder();
        int xorkey = 0;
        // The static block builds errorText once at class load; each char is XORed with one of
        // five keys chosen by its position modulo 5.
        for (int i = 0; i < encodedstring.length(); i++) {
            char deschar = encodedstring.charAt(i);
            switch(i % 5) {
            case 0:
                xorkey = 0x55;
                break;
            case 1:
                xorkey = 0x3b;
                break;
            case 2:
                xorkey = 0x76;
                break;
            case 3:
                xorkey = 0x2e;
                break;
            case 4:
                xorkey = 0x54;
                break;
            }
            deschar ^= xorkey;
            str.append(deschar);
        }
        errorText = str.toString().intern();
    }
}
