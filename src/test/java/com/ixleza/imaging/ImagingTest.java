/*
 * Tests the imaging core: BMP decoding and encoding, pixel format facts and conversions, CMYK and
 * colour conversions, and histograms. BMP files come both from the JDK's ImageIO writer and from
 * BmpEncoder. Pixels are compared as BufferedImage ARGB values, so the JDK serves as the reference
 * for both reading and writing. Every test runs with the static methods of ImagingProduct mocked
 * by Mockito, opened in startBehindLicence and closed in stopLicence. The last test closes that
 * mock to show that the decoder constructor then throws the licence exception.
 */
package com.ixleza.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleza.imaging.codec.BmpCompression;
import com.ixleza.imaging.codec.BmpDecoder;
import com.ixleza.imaging.codec.BmpEncoder;
import com.ixleza.imaging.codec.CodecException;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.imageprocessing.Histogram;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

public class ImagingTest {
    /**
     * Static mock shared by setup, teardown and codecsRefuseWithoutLicence; it is open whenever a
     * test builds a codec, except inside that licence test.
     */
    private MockedStatic<ImagingProduct> licence;

    @Before
    public void startBehindLicence() {
        // Mockito allows only one static mock of a class per thread, so each test's mock has to be
        // closed in stopLicence before the next test opens its own.
        licence = Mockito.mockStatic(ImagingProduct.class);
    }

    @After
    public void stopLicence() {
        // Also closes the mock that codecsRefuseWithoutLicence reopens in its finally block.
        licence.close();
    }

    /**
     * Fills every pixel with a value that depends on its position, so a row or channel mix-up
     * changes some pixel. Indexed images get the sample (x / 3 + y) mod the palette size; with 2
     * entries, (4, 1) gives 4 / 3 = 1, plus 1 is 2, mod 2 is 0. Other images get green with
     * position bits XORed in when 37x + 11y is even, and opaque blue otherwise: (0, 0) gives
     * 0xff00ff00, (1, 1) gives 0xff01ff08 and (1, 0) gives blue.
     */
    private static BufferedImage pattern(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getColorModel() instanceof IndexColorModel) {
                    int n = ((IndexColorModel) image.getColorModel()).getMapSize();
                    image.getRaster().setSample(x, y, 0, (x / 3 + y) % n);
                } else {
                    image.setRGB(x, y, (x * 37 + y * 11) % 2 == 0 ? 0xff00ff00 ^ (x << 16 | y << 3) : 0xff0000ff);
                }
            }
        }
        return image;
    }

    /**
     * Builds a palette of 2^bits entries whose channels wrap at 256 through the byte casts; entry
     * 3 has red 291, which wraps to 35, green 255 - 39 = 216 and blue 61.
     */
    private static IndexColorModel colours(int bits) {
        int n = 1 << bits;
        byte[] r = new byte[n], g = new byte[n], b = new byte[n];
        for (int i = 0; i < n; i++) {
            r[i] = (byte) (i * 97);
            g[i] = (byte) (255 - i * 13);
            b[i] = (byte) (i * 7 + 40);
        }
        return new IndexColorModel(bits, n, r, g, b);
    }

    /**
     * Writes with the first BMP writer that ImageIO lists. A null compression keeps the writer's
     * default parameters; otherwise the mode must be explicit before setCompressionType, which
     * throws IllegalStateException in any other mode. The stream is closed before toByteArray so
     * that its cached bytes have reached the array.
     */
    private static byte[] imageIoBmp(BufferedImage image, String compression) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("bmp").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            writer.setOutput(out);
            ImageWriteParam param = writer.getDefaultWriteParam();
            if (compression != null) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionType(compression);
            }
            writer.write(null, new IIOImage(image, null, null), param);
        }
        return bytes.toByteArray();
    }

    private static ImageInputStream input(byte[] data) {
        return new MemoryCacheImageInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Encodes into memory through BmpEncoder, closing the stream before copying, as imageIoBmp
     * does.
     */
    private static byte[] save(AtalaImage image, BmpCompression compression) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            new BmpEncoder(compression).save(out, image, null);
        }
        return bytes.toByteArray();
    }

    /**
     * For a TYPE_BYTE_GRAY result, the raw grey sample is copied into red, green and blue (0x4c
     * gives 0xff4c4c4c). getRGB is not used there because it converts from the image's grey colour
     * space and would not return the sample unchanged.
     */
    private static void assertSamePixels(BufferedImage expected, BufferedImage actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        for (int y = 0; y < expected.getHeight(); y++) {
            for (int x = 0; x < expected.getWidth(); x++) {
                int rgb = actual.getType() != BufferedImage.TYPE_BYTE_GRAY ? actual.getRGB(x, y)
                        : 0xff000000 | 0x10101 * actual.getRaster().getSample(x, y, 0);
                assertEquals("pixel " + x + "," + y, expected.getRGB(x, y), rgb);
            }
        }
    }

    @Test
    public void readsBmpOfEachDepthAndCompression() throws IOException {
        // Each row holds a source image, an ImageIO compression type name (or null for the writer
        // default) and the pixel format the decoder must report; the 555 and 565 sources must come
        // back as 24-bit BGR.
        Object[][] cases = {
            { new BufferedImage(19, 7, BufferedImage.TYPE_BYTE_BINARY, colours(1)), null, PixelFormat.PIXEL_1BPP_INDEXED },
            { new BufferedImage(19, 7, BufferedImage.TYPE_BYTE_BINARY, colours(4)), null, PixelFormat.PIXEL_4BPP_INDEXED },
            { new BufferedImage(19, 7, BufferedImage.TYPE_BYTE_BINARY, colours(4)), "BI_RLE4", PixelFormat.PIXEL_4BPP_INDEXED },
            { new BufferedImage(19, 7, BufferedImage.TYPE_BYTE_INDEXED, colours(8)), null, PixelFormat.PIXEL_8BPP_INDEXED },
            { new BufferedImage(19, 7, BufferedImage.TYPE_BYTE_INDEXED, colours(8)), "BI_RLE8", PixelFormat.PIXEL_8BPP_INDEXED },
            { new BufferedImage(19, 7, BufferedImage.TYPE_3BYTE_BGR), null, PixelFormat.PIXEL_24BPP_BGR },
            { new BufferedImage(19, 7, BufferedImage.TYPE_USHORT_555_RGB), null, PixelFormat.PIXEL_24BPP_BGR },
            { new BufferedImage(19, 7, BufferedImage.TYPE_USHORT_565_RGB), null, PixelFormat.PIXEL_24BPP_BGR },
        };
        for (Object[] c : cases) {
            // Expected colours are read back from source after pattern, so colours already rounded
            // by the 555 and 565 layouts are what the decoder must reproduce.
            BufferedImage source = pattern((BufferedImage) c[0]);
            AtalaImage image = new BmpDecoder().read(input(imageIoBmp(source, (String) c[1])), null);
            assertEquals(c[2], image.getPixelFormat());
            assertSamePixels(source, image.toBufferedImage());
        }
    }

    @Test
    public void writesBmpThatReadsBackAndImageIoReads() throws IOException {
        // RLE is requested at 4, 8 and 24 bits and no compression at the other depths.
        Object[][] cases = {
            { PixelFormat.PIXEL_1BPP_INDEXED, BmpCompression.NONE },
            { PixelFormat.PIXEL_4BPP_INDEXED, BmpCompression.RLE },
            { PixelFormat.PIXEL_8BPP_INDEXED, BmpCompression.RLE },
            { PixelFormat.PIXEL_8BPP_GRAYSCALE, BmpCompression.NONE },
            { PixelFormat.PIXEL_24BPP_BGR, BmpCompression.RLE },
            { PixelFormat.PIXEL_32BPP_BGR, BmpCompression.NONE },
        };
        AtalaImage colour = AtalaImage.fromBufferedImage(pattern(new BufferedImage(300, 5, BufferedImage.TYPE_INT_RGB)));
        for (Object[] c : cases) {
            PixelFormat format = (PixelFormat) c[0];
            AtalaImage image = colour;
            // Colour-mapped cases start from a blank image, set palette entry 1 to a red and write
            // two raw scanline bytes. At 8 bits per pixel this gives index 1 at (4, 2) and index
            // 16 at (0, 3); at lower depths each byte covers several packed pixels.
            if (PixelFormatUtilities.isColorMapped(format)) {
                image = new AtalaImage(300, 5, format);
                image.getPalette().setEntry(1, new Color(200, 10, 20));
                PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
                accessor.acquireScanline(2)[4] = (byte) 0x01;
                accessor.acquireScanline(3)[0] = (byte) 0x10;
                accessor.dispose();
            } else if (format != colour.getPixelFormat()) {
                image = colour.getChangedPixelFormat(format);
            }
            // The same bytes go to BmpDecoder and to ImageIO and are compared with the source's
            // own BufferedImage, so the output must be readable by the JDK reader as well as by
            // this package.
            byte[] bmp = save(image, (BmpCompression) c[1]);
            AtalaImage back = new BmpDecoder().read(input(bmp), null);
            BufferedImage expected = image.toBufferedImage();
            assertSamePixels(expected, back.toBufferedImage());
            assertSamePixels(expected, ImageIO.read(new ByteArrayInputStream(bmp)));
        }
    }

    @Test
    public void encoderConvertsOrRefusesFormats() throws IOException {
        AtalaImage cmyk = new AtalaImage(3, 2, PixelFormat.PIXEL_32BPP_CMYK);
        cmyk.getPixelMemory().acquirePixelAccessor().acquireScanline(0)[0] = (byte) 255;
        // Saving turns CMYK into 24-bit BGR: a full first channel makes (0, 0) cyan, 0xff00ffff,
        // and an all-zero pixel becomes white.
        AtalaImage back = new BmpDecoder().read(input(save(cmyk, BmpCompression.NONE)), null);
        assertEquals(PixelFormat.PIXEL_24BPP_BGR, back.getPixelFormat());
        assertEquals(0xff00ffff, back.toBufferedImage().getRGB(0, 0));
        assertEquals(0xffffffff, back.toBufferedImage().getRGB(1, 0));

        assertTrue(new BmpEncoder().isPixelFormatSupported(PixelFormat.PIXEL_32BPP_BGR));
        try {
            // 48-bit BGR is neither written nor converted.
            save(new AtalaImage(3, 2, PixelFormat.PIXEL_48BPP_BGR), BmpCompression.NONE);
            fail();
        } catch (IncompatiblePixelFormatException expected) {
        }
    }

    @Test
    public void decoderTellsBmpFromOtherDataAndRefusesIt() throws IOException {
        byte[] bmp = imageIoBmp(new BufferedImage(2, 2, BufferedImage.TYPE_3BYTE_BGR), null);
        ImageInputStream in = input(bmp);
        assertTrue(new BmpDecoder().isValidFormat(in));
        // isValidFormat must leave the stream at its start so that the same stream can then be
        // decoded.
        assertEquals(0, in.getStreamPosition());
        // Sixty-four zero bytes whose first byte is that of a PNG signature, so there is no BMP
        // signature; both the probe and read must reject it.
        byte[] png = new byte[64];
        png[0] = (byte) 0x89;
        assertFalse(new BmpDecoder().isValidFormat(input(png)));
        try {
            new BmpDecoder().read(input(png), null);
            fail();
        } catch (CodecException expected) {
        }
        // With the usual info header, offset 28 is the low byte of the bits-per-pixel field: a
        // 14-byte file header, then 4 bytes of size, 4 of width, 4 of height and 2 of planes.
        // Three bits per pixel is not a BMP depth, so getImageInfo must throw.
        bmp[28] = 3;
        try {
            new BmpDecoder().getImageInfo(input(bmp));
            fail();
        } catch (CodecException expected) {
        }
    }

    @Test
    public void imageInfoGivesTheFileFacts() throws IOException {
        AtalaImage image = new AtalaImage(21, 9, PixelFormat.PIXEL_4BPP_INDEXED);
        // BMP stores resolution as whole pixels per metre. 300 dpi is 11811.02 per metre, stored
        // as 11811, which reads back as about 299.9997 dpi; hence the 0.1 tolerance.
        image.setResolution(new Dpi(300, 150, ResolutionUnit.DOTS_PER_INCH));
        byte[] bmp = save(image, BmpCompression.RLE);
        ImageInfo info = new BmpDecoder().getImageInfo(input(bmp));
        assertEquals(21, info.getSize().width);
        assertEquals(9, info.getSize().height);
        assertEquals(4, info.getColorDepth());
        assertEquals(PixelFormat.PIXEL_4BPP_INDEXED, info.getPixelFormat());
        assertEquals(1, info.getFrameCount());
        assertEquals(300, info.getResolution().getX(), 0.1);
        assertEquals(150, info.getResolution().getY(), 0.1);
        Dpi read = new BmpDecoder().read(input(bmp), null).getResolution();
        assertEquals(300, read.getX(), 0.1);
        // An ImageIO BMP made from an image with no resolution set reads back as exactly 96 dpi.
        assertEquals(96, new BmpDecoder().read(input(imageIoBmp(new BufferedImage(2, 2, BufferedImage.TYPE_3BYTE_BGR), null)), null).getResolution().getX(), 0);
    }

    @Test
    public void pixelFormatFacts() {
        assertTrue(PixelFormatUtilities.isColorMapped(PixelFormat.PIXEL_4BPP_INDEXED));
        assertTrue(PixelFormatUtilities.isGray(PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA));
        assertTrue(PixelFormatUtilities.hasAlpha(PixelFormat.PIXEL_64BPP_BGRA));
        assertFalse(PixelFormatUtilities.isRGBColor(PixelFormat.PIXEL_32BPP_CMYK));
        assertEquals(16, PixelFormatUtilities.bitsPerChannel(PixelFormat.PIXEL_48BPP_BGR));
        // Thirty-three 1-bit pixels need 5 bytes, padded to the 4-byte multiple 8. A 3-pixel
        // 24-bit row is 9 bytes padded to 12, and three such rows make 36.
        assertEquals(8, PixelFormatUtilities.rowStride(PixelFormat.PIXEL_1BPP_INDEXED, 33));
        assertEquals(36, PixelFormatUtilities.imageSize(PixelFormat.PIXEL_24BPP_BGR, 3, 3));
        // Only checks that every format yields a friendly name without throwing.
        for (PixelFormat format : PixelFormat.values()) {
            PixelFormatUtilities.getFriendlyName(format);
        }
    }

    @Test
    public void changesPixelFormat() {
        AtalaImage bgra = AtalaImage.fromBufferedImage(new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB));
        PixelAccessor accessor = bgra.getPixelMemory().acquirePixelAccessor();
        byte[] row = accessor.acquireScanline(0);
        // The bytes are in B, G, R, A order: pixel 0 is opaque with blue 200, green 100 and red
        // 50; pixel 1 is pure red with alpha 128.
        row[0] = (byte) 200; row[1] = 100; row[2] = 50; row[3] = (byte) 255;
        row[6] = (byte) 255; row[7] = (byte) 128;
        accessor.dispose();
        bgra.setResolution(new Dpi(72, 72, ResolutionUnit.DOTS_PER_INCH));

        AtalaImage bgr = bgra.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
        assertEquals(PixelFormat.PIXEL_24BPP_BGR, bgr.getPixelFormat());
        assertEquals(72, bgr.getResolution().getX(), 0);
        byte[] out = new byte[8];
        bgr.getPixelMemory().acquirePixelAccessor().getReadOnlyScanline(0, out);
        // Dropping alpha does not blend, so half-transparent pixel 1 stays 0, 0, 255, and the
        // 6-byte row is padded with two zeros to 8.
        assertArrayEquals(new byte[] { (byte) 200, 100, 50, 0, 0, (byte) 255, 0, 0 }, out);

        AtalaImage grey = bgra.getChangedPixelFormat(PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA);
        grey.getPixelMemory().acquirePixelAccessor().getReadOnlyScanline(0, out);
        // Grey uses the weights 0.299, 0.587 and 0.114: pixel 0 gives 0.299 * 50 + 0.587 * 100 +
        // 0.114 * 200 = 96.45, stored as 96 beside alpha 255; pure red gives 76.245, stored as 76
        // beside alpha 128.
        assertArrayEquals(new byte[] { 96, (byte) 255, 76, (byte) 128 }, java.util.Arrays.copyOf(out, 4));
        // toBufferedImage keeps that pair: alpha 0x80 and grey 0x4c in each colour channel.
        assertEquals(0x804c4c4c, grey.toBufferedImage().getRGB(1, 0));

        // Both the 32-bit BGRA layout the bytes above were written in and 8-bit indexed are
        // refused as targets.
        for (PixelFormat wrong : new PixelFormat[] { PixelFormat.PIXEL_32BPP_BGRA, PixelFormat.PIXEL_8BPP_INDEXED }) {
            try {
                bgra.getChangedPixelFormat(wrong);
                fail();
            } catch (IncompatiblePixelFormatException expected) {
            }
        }
    }

    @Test
    public void cmykAndRgbColourValues() {
        // With black at 0, each CMYK value is 255 minus its RGB value (magenta is 255 - 128 =
        // 127). The packed form holds C, M, Y and K from the high byte down: 0x00, 0x7f, 0xff,
        // 0x00.
        CmykColor cmyk = new CmykColor(new Color(255, 128, 0));
        assertEquals(0, cmyk.getC());
        assertEquals(127, cmyk.getM());
        assertEquals(255, cmyk.getY());
        assertEquals(0, cmyk.getK());
        assertEquals(new CmykColor(0x007fff00), cmyk);
        Color rgb = new CmykColor(0, 0, 0, 255).getRgb();
        assertEquals(0, rgb.getR() + rgb.getG() + rgb.getB());
        try {
            new CmykColor(0, 256, 0, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // An alpha given as -1 reads back as 255, and colorToBGRA packs A, R, G and B from the
        // high byte down.
        Color colour = new Color(-1, 0x12, 0x34, 0x56);
        assertEquals(255, colour.getA());
        assertEquals(0xff123456, ColorConverter.colorToBGRA(colour));
        short[] two = new short[3];
        // Each of the int's low three bytes is widened to 16 bits by repeating it, lowest byte
        // into two[0]: 0x80 becomes 0x8080, 0xff becomes 0xffff and 0x00 stays 0. The alpha byte
        // is not used.
        ColorConverter.colorTo2ByteValues(0xff00ff80, two);
        assertArrayEquals(new short[] { (short) 0x8080, (short) 0xffff, 0 }, two);
        assertEquals(136, ColorConverter.colorToGrayscale(new Color(136, 136, 136)));
        // Pure red's CMYK values, full magenta and yellow with no cyan or black, come back in the
        // four fields of a Color.
        Color red = ColorConverter.colorRgbToCmyk(new Color(255, 0, 0), null);
        assertEquals(0, red.getA());
        assertEquals(255, red.getR());
        assertEquals(255, red.getG());
        assertEquals(0, red.getB());
    }

    @Test
    public void histograms() {
        BufferedImage source = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        source.setRGB(0, 0, 0xffffff);
        source.setRGB(3, 2, 0x0000ff);
        AtalaImage image = AtalaImage.fromBufferedImage(source);
        final List<Integer> progress = new ArrayList<Integer>();
        // The handler records each event's current value; this three-row image yields three
        // events.
        int[] brightness = new Histogram(image, new ProgressEventHandler() {
            @Override
            public void reportProgress(ProgressEvent event) {
                progress.add(event.getCurrent());
            }
        }).getBrightnessHistogram();
        assertEquals(256, brightness.length);
        assertEquals(10, brightness[0]);
        assertEquals(1, brightness[255]);
        // Blue alone has brightness 0.114 * 255 = 29.07, which is counted in bin 29; the other ten
        // pixels are black.
        assertEquals(1, brightness[29]);
        assertEquals(3, progress.size());

        // The rectangle covers x 2 to 3 and y 1 to 2, four pixels including the blue one at (3,
        // 2). Channel 0 counting that pixel at 255 shows channel 0 is blue, in BGR order.
        int[] blue = new Histogram(image, new Rectangle(2, 1, 2, 2)).getChannelHistogram(0);
        assertEquals(3, blue[0]);
        assertEquals(1, blue[255]);

        // At 16-bit grey the brightness histogram keeps 256 bins, while the channel histogram
        // spans all 65536 sample values, with white at 0xffff.
        AtalaImage deep = image.getChangedPixelFormat(PixelFormat.PIXEL_16BPP_GRAYSCALE);
        assertEquals(10, new Histogram(deep).getBrightnessHistogram()[0]);
        assertEquals(1, new Histogram(deep).getChannelHistogram(0)[0xffff]);

        try {
            new Histogram(image).getChannelHistogram(3);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new Histogram(new AtalaImage(2, 2, PixelFormat.PIXEL_1BPP_INDEXED)).getBrightnessHistogram();
            fail();
        } catch (IncompatiblePixelFormatException expected) {
        }
        // After dispose, building a histogram of the image fails with IllegalArgumentException.
        image.dispose();
        try {
            new Histogram(image).getChannelHistogram(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void codecsRefuseWithoutLicence() {
        // Closing the mock lets ImagingProduct's real static code run, under which the decoder
        // constructor throws.
        licence.close();
        try {
            new BmpDecoder();
            fail();
        } catch (IxlezaLicenseException expected) {
        } finally {
            // Reopened in finally so that stopLicence still has a mock to close.
            licence = Mockito.mockStatic(ImagingProduct.class);
        }
    }
}
