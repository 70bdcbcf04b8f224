package com.ixleza.imaging.codec.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.filter.FilterFactory;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imagesources.ImageSource;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfDocumentType;
import com.ixleza.pdfdoc.midlevel.PdfArray;
import com.ixleza.pdfdoc.midlevel.PdfContentParser;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfObjectDef;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.products.imaging.ImagingProduct;
import com.ixleza.products.joltpdfencoder.JoltPdfEncoderProduct;

/**
 * The encoder's image objects written through the mid-level writer and read back object by object (the writer's
 * file header and trailer keywords are blank hidden strings), and the image-to-PDF bridge.
 */
public class PdfEncoderTest {

    /** An image whose row y, column x holds the byte (x * 7 + y * 13 + c) for each of its bytes c. */
    private static AtalaImage image(int width, int height, PixelFormat format) {
        AtalaImage image = new AtalaImage(width, height, format);
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        for (int y = 0; y < height; y++) {
            byte[] row = accessor.acquireScanline(y);
            for (int i = 0; i < row.length; i++) {
                row[i] = (byte) (i * 7 + y * 13);
            }
        }
        accessor.dispose();
        return image;
    }

    private static byte[] row(AtalaImage image, int y) {
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        try {
            return accessor.getReadOnlyScanline(y);
        } finally {
            accessor.dispose();
        }
    }

    /** A file of the objects, written through the writer as indirect objects with those they refer to. */
    private static final class Written {
        final PdfDocumentWriter writer;
        final byte[] file;

        Written(Object... objects) throws Exception {
            MemoryImageOutputStream out = new MemoryImageOutputStream();
            writer = new PdfDocumentWriter(out);
            for (Object obj : objects) {
                writer.getReference(obj);
            }
            writer.writePendingReferences();
            file = out.toArray();
        }

        PdfDictionary read(Object obj) throws Exception {
            return (PdfDictionary) parse(writer.getReference(obj).getOffset());
        }

        PdfObject parse(long offset) throws Exception {
            ImageInputStream stream = new ByteArrayImageInputStream(file);
            PdfContentParser parser = new PdfContentParser(null, stream);
            stream.seek(offset);
            parser.run();
            return ((PdfObjectDef) parser.pop()).getObject(null);
        }

        PdfDictionary deref(PdfObject ref) throws Exception {
            return (PdfDictionary) parse(offset(((PdfObjectDef) ref).getId()));
        }

        byte[] data(PdfDictionary dict) {
            int start = (int) dict.getStreamStart();
            return Arrays.copyOfRange(file, start, start + ((PdfNumber) dict.get("Length")).getIValue());
        }

        int offset(int id) {
            return (int) writer.getXrefTable().get(id, 0).getOffset();
        }

        String text() {
            return new String(file, StandardCharsets.ISO_8859_1);
        }
    }

    private static String name(PdfObject obj) {
        return ((PdfName) obj).getValue();
    }

    private static int number(PdfDictionary dict, String key) {
        return ((PdfNumber) dict.get(key)).getIValue();
    }

    /** The stream's data decoded through PDFBox's filter of that name. */
    private static byte[] decode(byte[] data, COSName filter, COSDictionary parms) throws Exception {
        COSDictionary dict = new COSDictionary();
        dict.setItem(COSName.FILTER, filter);
        dict.setItem(COSName.DECODE_PARMS, parms);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FilterFactory.INSTANCE.getFilter(filter).decode(new ByteArrayInputStream(data), out, dict, 0);
        return out.toByteArray();
    }

    // job 1: an image object written through the mid-level writer, its samples in PDF order and Flate encoded
    @Test
    public void imageWrittenAsXObject() throws Exception {
        AtalaImage rgb = image(3, 2, PixelFormat.PIXEL_24BPP_BGR);
        PdfImage pdfImage = new PdfImage(rgb, PdfImage.getBestCompression(rgb));
        Written written = new Written(pdfImage);

        PdfDictionary dict = written.read(pdfImage);
        assertEquals("XObject", name(dict.get("Type")));
        assertEquals("Image", name(dict.get("Subtype")));
        assertEquals(3, number(dict, "Width"));
        assertEquals(2, number(dict, "Height"));
        assertEquals(8, number(dict, "BitsPerComponent"));
        assertEquals("DeviceRGB", name(dict.get("ColorSpace")));
        assertEquals("FlateDecode", name(((PdfArray) dict.get("Filter")).get(0)));
        byte[] samples = PdfStream.decode(written.data(dict), dict.get("Filter"), null);
        assertEquals(2 * 9, samples.length);
        byte[] row1 = row(rgb, 1);
        for (int x = 0; x < 3; x++) {
            assertEquals(row1[x * 3 + 2], samples[9 + x * 3]);
            assertEquals(row1[x * 3 + 1], samples[9 + x * 3 + 1]);
            assertEquals(row1[x * 3], samples[9 + x * 3 + 2]);
        }
    }

    // job 1: a BGRA image as its colour part and, referred to as its soft mask, its alpha
    @Test
    public void bgraImageGetsSoftMask() throws Exception {
        AtalaImage bgra = image(2, 2, PixelFormat.PIXEL_32BPP_BGRA);
        PdfImage pdfImage = PdfImage.From32bppBgra(bgra, PdfCompression.NONE);
        Written written = new Written(pdfImage);

        PdfDictionary dict = written.read(pdfImage);
        assertEquals("DeviceRGB", name(dict.get("ColorSpace")));
        assertEquals(12, written.data(dict).length);
        PdfDictionary mask = written.deref(dict.get("SMask"));
        assertEquals("DeviceGray", name(mask.get("ColorSpace")));
        byte[] alpha = PdfStream.decode(written.data(mask), mask.get("Filter"), null);
        assertArrayEquals(new byte[] { row(bgra, 0)[3], row(bgra, 0)[7], row(bgra, 1)[3], row(bgra, 1)[7] }, alpha);
        try {
            PdfImage.From32bppBgra(image(2, 2, PixelFormat.PIXEL_24BPP_BGR), PdfCompression.NONE);
            fail("a BGR image has no alpha");
        } catch (IllegalArgumentException expected) {
        }
    }

    // job 1: the best compression of every format the image object takes is one it takes; DCT and CCITT data
    @Test
    public void bestCompressionsAreAcceptedAndEncoded() throws Exception {
        for (PixelFormat format : new PixelFormat[] { PixelFormat.PIXEL_1BPP_INDEXED, PixelFormat.PIXEL_4BPP_INDEXED,
                PixelFormat.PIXEL_8BPP_INDEXED, PixelFormat.PIXEL_8BPP_GRAYSCALE, PixelFormat.PIXEL_16BPP_GRAYSCALE,
                PixelFormat.PIXEL_24BPP_BGR, PixelFormat.PIXEL_32BPP_CMYK }) {
            AtalaImage image = image(4, 4, format);
            assertEquals(format.toString(), PdfImage.getBestCompression(format), new PdfImage(image,
                    PdfImage.getBestCompression(image)).getCompression());
        }
        assertEquals(PdfCompression.CCITT_GROUP_4, PdfImage.getBestCompression(PixelFormat.PIXEL_1BPP_INDEXED));
        assertEquals(PdfCompression.DCT, PdfImage.getBestCompression(PixelFormat.PIXEL_32BPP_CMYK));
        try {
            new PdfImage(image(4, 4, PixelFormat.PIXEL_16BPP_GRAYSCALE), PdfCompression.CCITT_GROUP_4);
            fail("CCITT takes bilevel images only");
        } catch (IllegalArgumentException expected) {
        }

        BufferedImage gradient = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
        for (int i = 0; i < 16; i++) {
            gradient.getRaster().setSample(i, i, 0, 255);
        }
        AtalaImage gray = AtalaImage.fromBufferedImage(gradient).getChangedPixelFormat(PixelFormat.PIXEL_8BPP_GRAYSCALE);
        PdfImage dct = new PdfImage(gray, PdfCompression.DCT);
        AtalaImage bilevel = image(20, 3, PixelFormat.PIXEL_1BPP_INDEXED);
        bilevel.getPalette().setEntry(0, new Color(0, 0, 0));
        bilevel.getPalette().setEntry(1, new Color(255, 255, 255));
        PdfImage ccitt = new PdfImage(bilevel, PdfCompression.CCITT_GROUP_4);
        Written written;
        try (MockedStatic<ImagingProduct> licence = Mockito.mockStatic(ImagingProduct.class)) {
            written = new Written(dct, ccitt);
        }

        PdfDictionary dctDict = written.read(dct);
        assertEquals("DCTDecode", name(((PdfArray) dctDict.get("Filter")).get(0)));
        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(written.data(dctDict)));
        assertEquals(16, jpeg.getWidth());
        assertTrue(jpeg.getRaster().getSample(5, 5, 0) > 200 && jpeg.getRaster().getSample(5, 9, 0) < 50);

        PdfDictionary ccittDict = written.read(ccitt);
        assertEquals("CCITTFaxDecode", name(((PdfArray) ccittDict.get("Filter")).get(0)));
        COSDictionary parms = new COSDictionary();
        parms.setInt(COSName.K, -1);
        parms.setInt(COSName.COLUMNS, 20);
        parms.setInt(COSName.ROWS, 3);
        byte[] rows = decode(written.data(ccittDict), COSName.CCITTFAX_DECODE, parms);
        for (int y = 0; y < 3; y++) {
            byte[] source = row(bilevel, y);
            assertEquals(source[0], rows[y * 3]);
            assertEquals(source[1], rows[y * 3 + 1]);
            assertEquals(source[2] & 0xF0, rows[y * 3 + 2] & 0xF0);
        }
    }

    private static List<PdfImage> images(AtalaImage... images) {
        PdfImage[] result = new PdfImage[images.length];
        for (int i = 0; i < images.length; i++) {
            result[i] = new PdfImage(images[i], PdfImage.getBestCompression(images[i]));
        }
        return Arrays.asList(result);
    }

    // job 2: a list of image objects as the encoder's source; 16-bit samples need PDF 1.5, but in PDF/A-1b
    @Test
    public void listSourceHandsOutImagesAndVersion() {
        AtalaImage first = image(2, 2, PixelFormat.PIXEL_24BPP_BGR);
        AtalaImage second = image(2, 2, PixelFormat.PIXEL_16BPP_GRAYSCALE);
        List<PdfImage> list = images(first, second);
        try (MockedStatic<JoltPdfEncoderProduct> licence = Mockito.mockStatic(JoltPdfEncoderProduct.class)) {
            PdfEncoder encoder = new PdfEncoder();
            PdfImageListSource source = new PdfImageListSource(list);
            assertEquals(2, source.getCount());
            assertSame(first, source.acquireNext());
            assertSame(list.get(0), source.getPdfImage());
            assertEquals(1.4, source.getCurrentImagePdfVersion(encoder), 0);
            assertSame(second, source.acquireNext());
            assertEquals(1.5, source.getCurrentImagePdfVersion(encoder), 0);
            assertFalse(source.hasMoreImages());
            assertEquals(1.5, source.getPdfVersion(encoder), 0);
            assertEquals(1.4, new PdfImageListSource(list.subList(0, 1)).getPdfVersion(encoder), 0);
            encoder.setDocumentType(PdfDocumentType.PDF_A_1B);
            assertEquals(1.4, source.getPdfVersion(encoder), 0);
        }
    }

    // job 2: an imaging image source adapted; each image gets its best compression
    @Test
    public void imageSourceAdapterWrapsImages() {
        final AtalaImage[] images = { image(2, 2, PixelFormat.PIXEL_8BPP_GRAYSCALE), image(2, 2, PixelFormat.PIXEL_16BPP_GRAYSCALE) };
        final int[] released = new int[1];
        ImageSource imageSource = new ImageSource() {
            int next;

            public boolean hasMoreImages() {
                return next < images.length;
            }

            public AtalaImage acquireNext() {
                return images[next++];
            }

            public void release(AtalaImage image) {
                released[0]++;
            }

            public boolean getTotalImagesKnown() {
                return false;
            }

            public int getTotalImages() {
                return images.length;
            }
        };
        try (MockedStatic<JoltPdfEncoderProduct> licence = Mockito.mockStatic(JoltPdfEncoderProduct.class)) {
            PdfEncoder encoder = new PdfEncoder();
            ImageSourceAdapter source = new ImageSourceAdapter(imageSource);
            assertEquals(-1, source.getCount());
            assertEquals(1.4, source.getPdfVersion(encoder), 0);
            source.acquireNext();
            assertEquals(PdfCompression.DCT, source.getPdfImage().getCompression());
            assertSame(source.getPdfImage(), source.getPdfImage());
            assertEquals(1.4, source.getCurrentImagePdfVersion(encoder), 0);
            source.release(images[0]);
            assertEquals(1, released[0]);
            assertSame(images[1], source.acquireNext());
            assertEquals(PdfCompression.FLATE, source.getPdfImage().getCompression());
            assertEquals(1.5, source.getCurrentImagePdfVersion(encoder), 0);
            assertFalse(source.hasMoreImages());
        }
    }

    // job 3: the codec's compression settings
    @Test
    public void codecCompressionChecksJpegQuality() {
        PdfCodecCompression compression = new PdfCodecCompression(PdfCompressionType.AUTO);
        assertEquals(80, compression.getJpegQuality());
        assertEquals(55, new PdfCodecCompression(PdfCompressionType.AUTO, 55).getJpegQuality());
        assertEquals(0.25, new PdfCodecCompression(PdfCompressionType.AUTO, 0.25).getJpeg2000CompressionFactor(), 0);
        for (int quality : new int[] { 0, 101 }) {
            try {
                new PdfCodecCompression(PdfCompressionType.AUTO, quality);
                fail("quality " + quality);
            } catch (IllegalArgumentException expected) {
            }
        }
        compression.setJpegQuality(100);
        assertEquals(100, compression.getJpegQuality());
    }

    // job 4: an indexed colour space, on an ICC-based one, written for an image
    @Test
    public void indexedAndIccColorSpacesWritten() throws Exception {
        AtalaImage indexed = image(2, 1, PixelFormat.PIXEL_8BPP_INDEXED);
        Palette palette = new Palette(2);
        palette.setEntry(0, new Color(255, 0, 16));
        palette.setEntry(1, new Color(1, 2, 3));
        PdfImage pdfImage = new PdfImage(indexed, PdfCompression.FLATE);
        try (MockedStatic<ImagingProduct> licence = Mockito.mockStatic(ImagingProduct.class)) {
            ColorProfile profile = ColorProfile.fromSrgb();
            PdfIndexedColorSpace space = new PdfIndexedColorSpace(pdfImage, palette);
            space.setIccProfile(new PdfIccColorSpace(pdfImage, profile, com.ixleza.pdfdoc.midlevel.ColorSpaceType.DEVICE_RGB, 3));
            Written written = new Written(space);

            Matcher indexedSpace = Pattern.compile(" (\\d+) 0 R +1 +<FF0010010203> ").matcher(written.text());
            assertTrue(indexedSpace.find());
            Matcher iccSpace = Pattern.compile("obj\\s+/ +(\\d+) 0 R").matcher(written.text());
            assertTrue(iccSpace.find(written.offset(Integer.parseInt(indexedSpace.group(1)))));
            PdfDictionary stream = (PdfDictionary) written.parse(written.offset(Integer.parseInt(iccSpace.group(1))));
            assertArrayEquals(profile.getProfileBytes(), written.data(stream));
            assertEquals("DeviceRGB", name(stream.get("")));
        }
    }
}
