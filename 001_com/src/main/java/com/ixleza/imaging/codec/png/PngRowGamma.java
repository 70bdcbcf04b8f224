package com.ixleza.imaging.codec.png;

class PngRowGamma {

    private static final String[] messages = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    private boolean enabled;
    private byte[] lut8;
    private int[][] lut16;

    private byte[] rowBuffer;

    private int bitDepth;
    private ColorType colorType;

    public PngRowGamma(double targetGamma, double fileDisplayGamma, int bitDepth, ColorType colorType) {
        this.colorType = colorType;
        this.bitDepth = bitDepth;

        // whether gamma is enabled
        enabled = colorType != ColorType.PALETTE
                && (bitDepth == 8 || bitDepth == 16);

        if (!enabled) {
            return;
        }

        if (bitDepth == 8) {
            lut8 = buildLut8(targetGamma, fileDisplayGamma);
            return;
        }

        if (bitDepth == 16) {
            lut16 = buildLut16(targetGamma, fileDisplayGamma);
            return;
        }

        throw new IllegalArgumentException(messages[3]);
    }

    private static byte[] buildLut8(double screen, double fileDisplayGamma) {
        byte[] lut = new byte[256];

        // invert the provided file display gamma
        double file = screen > .000001 ? 1 / (screen * fileDisplayGamma) : 1.0;

        for (int i = 0; i < 256; i++) {
            lut[i] = (byte) (255.0 * Math.pow(i / 255.0, file) + .5);
        }

        return lut;
    }

    private static int[][] buildLut16(double screen, double fileDisplayGamma) {
        int[][] lut = new int[256][256];

        // the file gamma cancels the display gamma - no table is needed
        if (screen * fileDisplayGamma == 1.0) {
            return null;
        }

        // reciprocal of the exponent used for the 8-bit table
        double file = 1.0 / (screen > .000001 ? 1 / (screen * fileDisplayGamma) : 1.0);

        // a 'bucket' fill mechanism - all 16-bit indexes are sorted into
        // buckets of 256 wide, and sub-lut is sorted by lsb.
        int curb = 0;

        // loop each bucket needed to cover the whole 8-bit range.
        for (int i = 0; i < 256; i++) {
            // right edge of this bucket in 16-bit world
            int range = (int) (Math.pow(((i + .5) / 256), file) * 65536);

            // loop current bucket
            while (curb <= range) {
                lut[curb & 0xFF][curb >> 8] = (i | (i << 8));
                curb++;
            }
        }

        // if curb isn't reached the upper edge of color space, loop
        while (curb < 65536) {
            lut[curb & 0xFF][curb >> 8] = 0xFFFF;
            curb++;
        }

        return lut;
    }

    public byte[] processRow(byte[] row) {
        if (rowBuffer == null) {
            rowBuffer = new byte[row.length];
        } else if (rowBuffer.length != row.length) {
            throw new IllegalArgumentException(messages[1]);
        }
        return processRow(row, rowBuffer);
    }

    public byte[] processRow(byte[] row, byte[] dst) {
        if (bitDepth == 8) {
            if (lut8 == null) {
                return row;
            }

            applyGamma8(row, dst);

            return dst;
        }

        if (lut16 == null) {
            return row; /* this row does not need processing */
        }

        applyGamma16(row, dst);

        return dst;
    }

    private void applyGamma8(byte[] row, byte[] dst) {
        // 8-bit gamma, loop all samples and apply
        switch (colorType) {
            case GRAY:
            case PALETTE:
            case RGB:
                for (int i = 0; i < row.length; i++) {
                    int index = row[i] & 0xFF;
                    dst[i] = lut8[index];
                }
                break;
            case GRAY_ALPHA:
                // greyscale with alpha, loop all entries of two samples applying the
                // gamma on the first, skipping the second (alpha)
                for (int i = 0; i < row.length; i += 2) {
                    int index = row[i] & 0xFF;
                    dst[i] = lut8[index];
                    dst[i + 1] = row[i + 1];
                }
                break;
            case RGBA:
                // apply gamma to all samples, copying every fourth sample unchanged
                for (int i = 0; i < row.length; i++) {
                    if ((i & 3) == 3) {
                        dst[i] = row[i];
                    } else {
                        int index = row[i] & 0xFF;
                        dst[i] = lut8[index];
                    }
                }
                break;
            default:
                throw new IllegalArgumentException(messages[0]);
        }
    }

    private void applyGamma16(byte[] row, byte[] dst) {
        // 16-bit uses a different lookup method since there's no
        // practical way to use a 32-bit/64k LUT for every possible
        // 16-bit value lookup
        switch (colorType) {
            case GRAY:
            case PALETTE:
            case RGB:
                for (int i = 0; i < row.length / 2; i++) {
                    int msb = row[(i * 2) + 0] & 0xFF;
                    int lsb = row[(i * 2) + 1] & 0xFF;
                    writeSample16(dst, i, lut16[lsb][msb]);
                }
                break;
            case GRAY_ALPHA:
                for (int i = 0; i < row.length / 2; i += 2) {
                    int msb = row[(i * 2)] & 0xFF;
                    int lsb = row[(i * 2) + 1] & 0xFF;
                    writeSample16(dst, i, lut16[lsb][msb]);
                    writeSample16(dst, i + 1, readSample16(row, i + 1));
                }
                break;
            case RGBA:
                for (int i = 0; i < row.length / 2; i++) {
                    if ((i & 3) == 3) {
                        writeSample16(dst, i, readSample16(row, i));
                    } else {
                        int msb = row[(i * 2) + 0] & 0xFF;
                        int lsb = row[(i * 2) + 1] & 0xFF;

                        writeSample16(dst, i, lut16[lsb][msb]);
                    }
                }
                break;
            default:
                throw new IllegalArgumentException(messages[2]);
        }
    }

    private int readSample16(byte[] buffer, int sample) {
        return ((buffer[sample * 2] & 0xFF) << 8)
                | (buffer[(sample * 2) + 1] & 0xFF);
    }

    private void writeSample16(byte[] buffer, int sample, int value) {
        byte lsb = (byte) (value & 0xFF);
        byte msb = (byte) ((value >> 8) & 0xFF);

        buffer[(sample * 2)] = msb;
        buffer[(sample * 2) + 1] = lsb;
    }

    // XORs every character with a five-entry rotating key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
