/*
 * Receives decoded PNG scanline events and writes each row into the destination row that a
 * PixelAccessor provides. A PngDecoder static copy routine is chosen first by bit depth and then
 * by color type. Bit depth, color type and row byte count are fixed in the constructor and apply
 * to every event. Combinations the switch does not handle raise IllegalArgumentException with a
 * prefix taken from the static message table.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.codec.png.ColorType;
import com.ixleza.imaging.memory.PixelAccessor;

class PngScanlineConverter implements ScanlineListener {

    /**
     * Captured once in the constructor and used unchanged for every event, so one converter serves
     * one image layout.
     */
    final PixelAccessor accessor;
    final int bitDepth;
    final int rowBytes;
    final ColorType colorType;
    final PngDecoder decoder;
    /**
     * Message prefixes for the error branches: index 0 is for an unsupported bit depth, 1 for an
     * unsupported 16-bit color type and 2 for an unsupported 8-bit color type.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // Messages are stored masked; each char is XORed with a repeating five-value mask.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // For example, the char at index 6 gives i % 5 = 1, so it is XORed with 61; running
            // decode twice restores the input because XOR undoes itself.
            switch (i % 5) {
                case 0:
                    mask = 37;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning returns the pooled instance, so equal messages share one String object.
        return new String(chars).intern();
    }

    PngScanlineConverter(PngDecoder dec, PixelAccessor accessor, int bitDepth,
                         int rowBytes, ColorType colorType) {
        decoder = dec;
        this.accessor = accessor;
        this.bitDepth = bitDepth;
        this.rowBytes = rowBytes;
        this.colorType = colorType;
    }

    @Override
    public void scanlineEventOccurred(ScanlineEvent evt) {
        // The event's row index picks the destination row from the accessor, and data holds that
        // row's source bytes; rowBytes is passed to every copy routine.
        int y = evt.getY();
        byte[] row = accessor.acquireScanline(y);
        byte[] data = evt.getData();
        // For 16 and 8 bits the color type then picks the routine: bitDepth 16 with RGB calls
        // copyRgb16Row, while bitDepth 8 with GRAY or PALETTE uses copyRowBytes.
        switch (bitDepth) {
            case 16:
                switch (colorType) {
                    case GRAY: {
                        PngDecoder.copyGray16Row(data, row, rowBytes);
                        break;
                    }
                    case RGB:
                        PngDecoder.copyRgb16Row(data, row, rowBytes);
                        break;
                    case GRAY_ALPHA:
                        PngDecoder.copyGrayAlpha16Row(data, row, rowBytes);
                        break;
                    case RGBA:
                        PngDecoder.copyRgba16Row(data, row, rowBytes);
                        break;
                    default:
                        throw new IllegalArgumentException(strings[1] + colorType);
                }
                break;
            case 8:
                switch (colorType) {
                    case GRAY:
                    case PALETTE: {
                        PngDecoder.copyRowBytes(data, row, rowBytes);
                        break;
                    }
                    case RGB: {
                        PngDecoder.copyRgbRow(data, row, rowBytes);
                        break;
                    }
                    case GRAY_ALPHA: {
                        PngDecoder.copyRowBytes(data, row, rowBytes);
                        break;
                    }
                    case RGBA: {
                        PngDecoder.copyRgbaRow(data, row, rowBytes);
                        break;
                    }
                    default:
                        throw new IllegalArgumentException(strings[2] + colorType);
                }
                break;
            // At 4 and 2 bits only GRAY has its own routine, and every other color type takes the
            // else branch.
            case 4:
                if (colorType == ColorType.GRAY) {
                    PngDecoder.copyGray4Row(data, row, rowBytes);
                } else {
                    PngDecoder.copyRowBytes(data, row, rowBytes);
                }
                break;
            case 2:
                if (colorType == ColorType.GRAY) {
                    PngDecoder.copyGray2Row(data, row, rowBytes);
                } else {
                    PngDecoder.copyRgb2Row(data, row, rowBytes);
                }
                break;
            // 1-bit rows use copyRowBytes whatever the color type.
            case 1:
                PngDecoder.copyRowBytes(data, row, rowBytes);
                break;
            // Any depth other than 16, 8, 4, 2 or 1 is rejected; bitDepth 3, for instance, throws
            // with strings[0] followed by 3.
            default:
                throw new IllegalArgumentException(strings[0] + bitDepth);
        }
    }
}
