package com.ixleza.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleza.imaging.codec.PngDecoder;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

public class ImagingCodecTest {
    private MockedStatic<ImagingProduct> licence;

    @Before
    public void startBehindLicence() {
        licence = Mockito.mockStatic(ImagingProduct.class);
    }

    @After
    public void stopLicence() {
        licence.close();
    }

    private static ImageInputStream input(byte[] data) {
        return new MemoryCacheImageInputStream(new ByteArrayInputStream(data));
    }

    private static BufferedImage pattern(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getColorModel() instanceof IndexColorModel) {
                    image.getRaster().setSample(x, y, 0, (x + y) % ((IndexColorModel) image.getColorModel()).getMapSize());
                } else {
                    image.setRGB(x, y, (x * 40 + y) << 24 | x * 50 << 16 | y * 70 << 8 | (x + y) * 20);
                }
            }
        }
        return image;
    }

    /** Writes the image with ImageIO, with a gAMA chunk when gamma is above 0. */
    private static byte[] write(BufferedImage image, String format, int gamma) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        IIOMetadata metadata = null;
        if (gamma > 0) {
            metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
            IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
            IIOMetadataNode node = new IIOMetadataNode("gAMA");
            node.setAttribute("value", Integer.toString(gamma));
            root.appendChild(node);
            metadata.mergeTree("javax_imageio_png_1.0", root);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(new IIOImage(image, null, metadata));
        }
        writer.dispose();
        return bytes.toByteArray();
    }

    private static void assertSameArgb(BufferedImage expected, AtalaImage actual) {
        BufferedImage got = actual.toBufferedImage();
        for (int y = 0; y < expected.getHeight(); y++) {
            for (int x = 0; x < expected.getWidth(); x++) {
                int want = expected.getRGB(x, y);
                if (!expected.getColorModel().hasAlpha()) {
                    want |= 0xff000000;
                }
                assertEquals("pixel " + x + "," + y, Integer.toHexString(want), Integer.toHexString(got.getRGB(x, y)));
            }
        }
    }

    // job 1: PNG

    @Test
    public void decodesPngOfEachColourType() throws IOException {
        byte[] r = new byte[4], g = new byte[4], b = new byte[4];
        for (int i = 0; i < 4; i++) {
            r[i] = (byte) (i * 60);
            g[i] = (byte) (255 - i * 50);
            b[i] = (byte) (i * 9);
        }
        Object[][] cases = {
            { new BufferedImage(13, 5, BufferedImage.TYPE_BYTE_BINARY), PixelFormat.PIXEL_1BPP_INDEXED },
            { new BufferedImage(13, 5, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(2, 4, r, g, b)), PixelFormat.PIXEL_4BPP_INDEXED },
            { new BufferedImage(13, 5, BufferedImage.TYPE_BYTE_INDEXED), PixelFormat.PIXEL_8BPP_INDEXED },
            { new BufferedImage(13, 5, BufferedImage.TYPE_BYTE_GRAY), PixelFormat.PIXEL_8BPP_GRAYSCALE },
            { new BufferedImage(13, 5, BufferedImage.TYPE_3BYTE_BGR), PixelFormat.PIXEL_24BPP_BGR },
            { new BufferedImage(13, 5, BufferedImage.TYPE_INT_ARGB), PixelFormat.PIXEL_32BPP_BGRA },
        };
        for (Object[] c : cases) {
            BufferedImage source = pattern((BufferedImage) c[0]);
            AtalaImage image = new PngDecoder().read(input(write(source, "png", 0)), null);
            assertEquals(c[1], image.getPixelFormat());
            if (source.getType() == BufferedImage.TYPE_BYTE_GRAY) {
                for (int x = 0; x < 13; x++) {
                    assertEquals(source.getRaster().getSample(x, 3, 0), image.getPixelMemory().acquirePixelAccessor().acquireScanline(3)[x] & 0xff);
                }
            } else {
                assertSameArgb(source, image);
            }
        }
        BufferedImage deep = new BufferedImage(5, 2, BufferedImage.TYPE_USHORT_GRAY);
        deep.getRaster().setSample(3, 1, 0, 0xABCD);
        byte[] row = new PngDecoder().read(input(write(deep, "png", 0)), null).getPixelMemory().acquirePixelAccessor().acquireScanline(1);
        assertEquals(PixelFormat.PIXEL_16BPP_GRAYSCALE, new PngDecoder().read(input(write(deep, "png", 0)), null).getPixelFormat());
        assertEquals(0xCD, row[6] & 0xff);
        assertEquals(0xAB, row[7] & 0xff);
    }

    @Test
    public void pngGammaCorrectsEveryColourSampleAndKeepsAlpha() throws IOException {
        BufferedImage rgb = new BufferedImage(3, 1, BufferedImage.TYPE_3BYTE_BGR);
        BufferedImage rgba = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 3; x++) {
            rgb.setRGB(x, 0, 0x808080);
            rgba.setRGB(x, 0, 0x80808080);
        }
        // a file gamma of 1.0 on a 2.2 display: 128 becomes 255 * (128 / 255) ^ (1 / 2.2)
        int corrected = (int) (255 * Math.pow(128 / 255.0, 1 / 2.2) + .5);
        BufferedImage back = new PngDecoder().read(input(write(rgb, "png", 100000)), null).toBufferedImage();
        for (int x = 0; x < 3; x++) {
            assertEquals(0xff000000 | corrected * 0x10101, back.getRGB(x, 0));
        }
        back = new PngDecoder().read(input(write(rgba, "png", 100000)), null).toBufferedImage();
        for (int x = 0; x < 3; x++) {
            assertEquals(0x80000000 | corrected * 0x10101, back.getRGB(x, 0));
        }
        back = new PngDecoder().read(input(write(rgb, "png", 45455)), null).toBufferedImage();
        assertEquals(0xff808080, back.getRGB(2, 0));
    }
}
