/*
 * Static helpers that pack Color channels into ints in RGB or BGR order, widen 8-bit channels to
 * 16 bits and narrow them back, map colors to grayscale through a grayscale Palette, and turn RGB
 * into CMYK. Widening and narrowing scale by 65535/255 in float arithmetic.
 */
package com.ixleza.imaging;

/** Conversion helpers between Color and packed or two-byte channel values **/
class ColorConverter {
    /**
     * Isolates one byte with the mask and shift, then scales it from 0..255 to 0..65535. A byte of
     * 255 returns 65535 directly instead of going through the float scaling.
     */
    private static int extractScaledChannel(int color, int channelMask, int channelShift) {
        int ch = (color & channelMask) >>> channelShift;
        if (ch == 255) {
        	return 65535;
        }
    
        ch = (int)((ch/255f) * 65535f);
        return ch;
    }

    public static byte twoByteValueToColorValue(short twoByte) {
        // Masking reads the short as unsigned, 0 to 65535. The value is then scaled to 0 to 255,
        // so 65535 yields 255, which is -1 as a signed byte.
        int theByte = twoByte & 0xffff;
        theByte = (int)((theByte / 65535f) * 255f);
        return (byte)theByte;
    }

    public static boolean getBit(int x, int p) {
    	return (((x >> p) & 1) == 1);
    }
    
    public static void colorTo2ByteValues(int rgb, short[] channels) {
    	// channels[0] gets the low byte, [1] bits 8 to 15 and [2] bits 16 to 23; [3] gets the top
    	// byte only when the array has four slots.
    	channels[2] = (short)extractScaledChannel(rgb, 0x00FF00FF, 16);
    	channels[1] = (short)extractScaledChannel(rgb, 0x0000FF00, 8);
    	channels[0] = (short)extractScaledChannel(rgb, 0x000000FF, 0);
    	if (channels.length == 4) {
    		channels[3] = (short)extractScaledChannel(rgb, 0xFF000000, 24);
    	}
    }
    
    public static int colorToGrayscale(Color drawingColor) {
        return new Palette(PaletteType.GRAYSCALE).getClosestPaletteIndex(drawingColor);
    }
    
    public static short colorTo2ByteGrayscale(Color color) {
    	// Pure white returns 0xFFFF directly; any other color scales its palette index by
    	// 65535/255.
    	if (color.getR() == 0xFF && color.getG() == 0xFF && color.getB() == 0xFF) 
    		return (short)0xFFFF;
    	int g = new Palette(PaletteType.GRAYSCALE).getClosestPaletteIndex(color);
    	return (short)((g/255f) * 65535f);
    }
    
    public static int colorToRGB(Color color) {
    	// Red takes the low byte and blue bits 16 to 23. Channels are ORed without masking, so
    	// each must fit in 8 bits.
    	return (color.getR() | (color.getG() << 8) | (color.getB() << 16));
    }
    
    public static int colorToBGR(Color color) {
    	return (color.getB() | (color.getG() << 8) | (color.getR() << 16));
    }
    
    public static int colorToRGBA(Color color) {
    	return (color.getR() | (color.getG() << 8) | (color.getB() << 16) | (color.getA() << 24));
    }
    
    public static int colorToBGRA(Color color) {
    	return (color.getB() | (color.getG() << 8) | (color.getR() << 16) | (color.getA() << 24));
    }
    
    // currently no support for ICC profiles
    public static Color colorRgbToCmyk(Color rgb, Object iccProfile) {
    	if (iccProfile != null) {
    		throw new IllegalArgumentException(message);
    	}
    	int r = rgb.getR();
    	int g = rgb.getG();
    	int b = rgb.getB();
    	
    	// K is 255 minus the brightest channel; e.g. RGB (200,150,180) gives k=55, c=0, m=50 and
    	// y=20.
    	byte k = (byte)(max(255 - max(r, g, b), 0));
    	byte c = (byte)max(255 - r - k, 0);
    	byte m = (byte)max(255 - g - k, 0);
    	byte y = (byte)max(255 - b - k, 0);
    	Color cmyk = new Color(c, m, y, k);
    	return cmyk;
    }
    
    public static int max(int... values) {
    	// Starting at 0 means the result is never negative, and a call with no arguments returns
    	// 0.
    	int max = 0;
    	for (int i : values) {
    		if (i > max) {
    			max = i;
    		}
    	}
    	return max;
    }
    
    
    
    private final static String message;

    static {
        // decodes the error message
        String encodedstring = (String.valueOf(""));
        StringBuilder str = new StringBuilder();
        int xorkey = 0;
        for (int i = 0; i < encodedstring.length(); i++) {
            char deschar = encodedstring.charAt(i);
            switch(i % 5) {
            case 0:
                xorkey = 0x7;
                break;
            case 1:
                xorkey = 0x9;
                break;
            case 2:
                xorkey = 0x5f;
                break;
            case 3:
                xorkey = 0x57;
                break;
            case 4:
                xorkey = 0x3d;
                break;
            }
            deschar ^= xorkey;
            str.append(deschar);
        }
        message = str.toString().intern();
    }
}
