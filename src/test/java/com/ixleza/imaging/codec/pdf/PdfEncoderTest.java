/*
 * Tests the path from images to PDF objects. PdfImage objects, colour spaces and masks are written
 * into memory by PdfDocumentWriter and parsed back one object at a time by the Written helper, so
 * dictionaries and decoded stream bytes can be checked without a complete file. Further tests
 * cover the image sources PdfEncoder pulls from and the PDF versions they report, and the JPEG
 * settings of PdfCodecCompression. They also cover AtalaImageCompressor, which adds images to a
 * generated document's resources and reorders rows for each codec. Output is decoded with PDFBox's
 * CCITT filter and ImageIO's JPEG reader, and constructors run with the static methods of
 * ImagingProduct or JoltPdfEncoderProduct mocked.
 */
package com.ixleza.imaging.codec.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.color.ICC_Profile;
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
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.filter.FilterFactory;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imagesources.ImageSource;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.joltimage.pdfdoc.bridge.AtalaImageCompressor;
import com.ixleza.joltimage.pdfdoc.bridge.AtalaJpegStreamCompressor;
import com.ixleza.pdfdoc.PdfDocumentType;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfDctImageCodecDetails;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpace;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageManager;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageResource;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;
import com.ixleza.pdfdoc.generating.resourcehandling.images.TempFileStreamProvider;
import com.ixleza.pdfdoc.generating.shapes.PdfImageShape;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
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
 * The encoder's image objects, written through the mid-level writer and read back object by object (the file
 * header and trailer keywords are blank hidden strings), and the image-to-PDF bridge.
 */
public class PdfEncoderTest {

    /** An image whose row y holds the byte i * 7 + y * 13 at each index i. */
    private static AtalaImage image(int width, int height, PixelFormat format) {
        AtalaImage image = new AtalaImage(width, height, format);
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        for (int y = 0; y < height; y++) {
            byte[] row = accessor.acquireScanline(y);
            // The loop covers the whole scanline array, padding included, and the byte cast wraps
            // values; index 5 in row 1 holds 35 + 13 = 48.
            for (int i = 0; i < row.length; i++) {
                row[i] = (byte) (i * 7 + y * 13);
            }
        }
        // The accessor is released before the image is returned.
        accessor.dispose();
        return image;
    }

    private static byte[] row(AtalaImage image, int y) {
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        try {
            // The accessor is disposed in finally whether or not the read throws.
            return accessor.getReadOnlyScanline(y);
        } finally {
            accessor.dispose();
        }
    }

    /** A file of the objects, written through the writer as indirect objects with those they refer to. */
    private static final class Written {
        /**
         * Kept after writing so that each written object's reference and xref offset can still be
         * looked up.
         */
        final PdfDocumentWriter writer;
        final byte[] file;

        /**
         * getReference registers each object, and writePendingReferences writes every registered
         * one. Only then is the byte array taken, so every object must be passed to this
         * constructor.
         */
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
            // Asking again for a registered object's reference yields its recorded offset in the
            // written file.
            return (PdfDictionary) parse(writer.getReference(obj).getOffset());
        }

        /**
         * Each parse uses a fresh stream over the whole file. The parser runs from the offset
         * through one object definition, which is then popped and unwrapped.
         */
        PdfObject parse(long offset) throws Exception {
            ImageInputStream stream = new ByteArrayImageInputStream(file);
            PdfContentParser parser = new PdfContentParser(null, stream);
            stream.seek(offset);
            parser.run();
            return ((PdfObjectDef) parser.pop()).getObject(null);
        }

        PdfDictionary deref(PdfObject ref) throws Exception {
            // An indirect reference parses as a PdfObjectDef whose id, with generation 0, locates
            // the object in the writer's xref table.
            return (PdfDictionary) parse(offset(((PdfObjectDef) ref).getId()));
        }

        byte[] data(PdfDictionary dict) {
            // Returns the encoded stream bytes, Length of them from the stream start; callers run
            // them through PdfStream.decode where a filter applies.
            int start = (int) dict.getStreamStart();
            return Arrays.copyOfRange(file, start, start + ((PdfNumber) dict.get("Length")).getIValue());
        }

        int offset(int id) {
            return (int) writer.getXrefTable().get(id, 0).getOffset();
        }

        String text() {
            // ISO-8859-1 maps each byte to one char, so character indexes in this text equal byte
            // offsets, which the regex searches in indexedAndIccColorSpacesWritten rely on.
            return new String(file, StandardCharsets.ISO_8859_1);
        }
    }

    private static String name(PdfObject obj) {
        return ((PdfName) obj).getValue();
    }

    /** CCITT group 4 data decoded through PDFBox's filter. */
    private static byte[] ccittRows(byte[] data, int width, int height) throws Exception {
        COSDictionary parms = new COSDictionary();
        // K of -1 selects pure group 4 coding. The filter's output has one bit per pixel, with
        // each row padded to whole bytes, so a 20-pixel row takes 3 bytes. With no BlackIs1 entry,
        // 0 bits mean black.
        parms.setInt(COSName.K, -1);
        parms.setInt(COSName.COLUMNS, width);
        parms.setInt(COSName.ROWS, height);
        COSDictionary dict = new COSDictionary();
        dict.setItem(COSName.FILTER, COSName.CCITTFAX_DECODE);
        dict.setItem(COSName.DECODE_PARMS, parms);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FilterFactory.INSTANCE.getFilter(COSName.CCITTFAX_DECODE).decode(new ByteArrayInputStream(data), out, dict, 0);
        return out.toByteArray();
    }

    /** A 16 by 16 grey image, black above and white below. */
    private static AtalaImage bands() {
        BufferedImage bands = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
        int[] white = new int[128];
        Arrays.fill(white, 255);
        // Sets the 16 by 8 block from row 8 down, 128 samples, to white.
        bands.getRaster().setSamples(0, 8, 16, 8, 0, white);
        return AtalaImage.fromBufferedImage(bands).getChangedPixelFormat(PixelFormat.PIXEL_8BPP_GRAYSCALE);
    }

    /** Whether the JPEG image is {@link #bands()}. */
    private static boolean showsBands(byte[] jpeg) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        // The limits 30 and 225 leave room for JPEG loss while still telling black at (3, 2) from
        // white at (3, 12).
        return image.getRaster().getNumBands() == 1 && image.getRaster().getSample(3, 2, 0) < 30
                && image.getRaster().getSample(3, 12, 0) > 225;
    }

    // an image object written through the mid-level writer, its samples in PDF order and Flate encoded
    @Test
    public void imageWrittenAsXObject() throws Exception {
        AtalaImage rgb = image(3, 2, PixelFormat.PIXEL_24BPP_BGR);
        // The best compression for 24-bit BGR, which the filter check below requires to be Flate.
        PdfImage pdfImage = new PdfImage(rgb, PdfImage.getBestCompression(rgb));
        Written written = new Written(pdfImage);

        PdfDictionary dict = written.read(pdfImage);
        assertEquals("XObject", name(dict.get("Type")));
        assertEquals("Image", name(dict.get("Subtype")));
        assertEquals(3, ((PdfNumber) dict.get("Width")).getIValue());
        assertEquals(8, ((PdfNumber) dict.get("BitsPerComponent")).getIValue());
        assertEquals("DeviceRGB", name(dict.get("ColorSpace")));
        assertEquals("FlateDecode", name(((PdfArray) dict.get("Filter")).get(0)));
        byte[] samples = PdfStream.decode(written.data(dict), dict.get("Filter"), null);
        // PDF rows carry no padding: 3 pixels of 3 bytes make 9 bytes per row, so two rows make
        // 18.
        assertEquals(2 * 9, samples.length);
        byte[] row1 = row(rgb, 1);
        for (int i = 0; i < 9; i++) {
            // i / 3 * 3 + 2 - i % 3 reverses each BGR triple into RGB: samples 0, 1 and 2 come
            // from source bytes 2, 1 and 0, and sample 3 from byte 5.
            assertEquals(row1[i / 3 * 3 + 2 - i % 3], samples[9 + i]);
        }
    }

    // a BGRA image as its colour part and, referred to as its soft mask, its alpha
    @Test
    public void bgraImageGetsSoftMask() throws Exception {
        AtalaImage bgra = image(2, 2, PixelFormat.PIXEL_32BPP_BGRA);
        PdfImage pdfImage = PdfImage.From32bppBgra(bgra, PdfCompression.NONE);
        Written written = new Written(pdfImage);

        PdfDictionary dict = written.read(pdfImage);
        assertEquals("DeviceRGB", name(dict.get("ColorSpace")));
        // The uncompressed colour part is 2 by 2 pixels of 3 bytes each, without alpha.
        assertEquals(12, written.data(dict).length);
        // SMask is an indirect reference; the mask object was written because the image refers to
        // it.
        PdfDictionary mask = written.deref(dict.get("SMask"));
        assertEquals("DeviceGray", name(mask.get("ColorSpace")));
        byte[] alpha = PdfStream.decode(written.data(mask), mask.get("Filter"), null);
        // Alpha is byte 3 of each four-byte pixel, and the mask holds one alpha byte per pixel in
        // row order.
        assertArrayEquals(new byte[] { row(bgra, 0)[3], row(bgra, 0)[7], row(bgra, 1)[3], row(bgra, 1)[7] }, alpha);
        try {
            PdfImage.From32bppBgra(image(2, 2, PixelFormat.PIXEL_24BPP_BGR), PdfCompression.NONE);
            fail("a BGR image has no alpha");
        } catch (IllegalArgumentException expected) {
        }
    }

    // the best compression of every format the image object takes is one it takes; DCT data; those it cannot
    // write refused
    @Test
    public void bestCompressionsAreAcceptedAndEncoded() throws Exception {
        for (PixelFormat format : new PixelFormat[] { PixelFormat.PIXEL_1BPP_INDEXED, PixelFormat.PIXEL_4BPP_INDEXED,
                PixelFormat.PIXEL_8BPP_INDEXED, PixelFormat.PIXEL_8BPP_GRAYSCALE, PixelFormat.PIXEL_16BPP_GRAYSCALE,
                PixelFormat.PIXEL_24BPP_BGR, PixelFormat.PIXEL_32BPP_CMYK }) {
            AtalaImage image = image(4, 4, format);
            // The compression PdfImage keeps must equal the format's best one, so for each format
            // the constructor accepts its own choice unchanged.
            assertEquals(format.toString(), PdfImage.getBestCompression(format), new PdfImage(image,
                    PdfImage.getBestCompression(image)).getCompression());
        }
        for (PdfCompression refused : new PdfCompression[] { PdfCompression.CCITT_GROUP_4, PdfCompression.DCT,
                PdfCompression.LZW }) {
            try {
                // 16-bit grey refuses each of these compressions with IllegalArgumentException.
                new PdfImage(image(4, 4, PixelFormat.PIXEL_16BPP_GRAYSCALE), refused);
                fail(refused + " for 16-bit grey");
            } catch (IllegalArgumentException expected) {
            }
        }

        PdfImage dct = new PdfImage(bands(), PdfCompression.DCT);
        Written written = new Written(dct);
        PdfDictionary dict = written.read(dct);
        assertEquals("DCTDecode", name(((PdfArray) dict.get("Filter")).get(0)));
        // The DCT stream is a JPEG file that ImageIO reads back as the bands.
        assertTrue(showsBands(written.data(dict)));
    }

    private static List<PdfImage> images(AtalaImage... images) {
        PdfImage[] result = new PdfImage[images.length];
        for (int i = 0; i < images.length; i++) {
            // Each image is wrapped with its own best compression, in the given order.
            result[i] = new PdfImage(images[i], PdfImage.getBestCompression(images[i]));
        }
        return Arrays.asList(result);
    }

    // a list of image objects as the encoder's source; 16-bit samples need PDF 1.5, but in PDF/A-1b
    @Test
    public void listSourceHandsOutImagesAndVersion() {
        AtalaImage first = image(2, 2, PixelFormat.PIXEL_24BPP_BGR);
        AtalaImage second = image(2, 2, PixelFormat.PIXEL_16BPP_GRAYSCALE);
        List<PdfImage> list = images(first, second);
        try (MockedStatic<JoltPdfEncoderProduct> licence = Mockito.mockStatic(JoltPdfEncoderProduct.class)) {
            // The PdfEncoder constructor needs JoltPdfEncoderProduct mocked; the encoder is passed
            // to the version queries.
            PdfEncoder encoder = new PdfEncoder();
            PdfImageListSource source = new PdfImageListSource(list);
            assertSame(first, source.acquireNext());
            assertSame(list.get(0), source.getPdfImage());
            // The version follows the current image: 1.4 for 24-bit BGR, and 1.5 once the 16-bit
            // grey image is current.
            assertEquals(1.4, source.getCurrentImagePdfVersion(encoder), 0);
            assertSame(second, source.acquireNext());
            assertEquals(1.5, source.getCurrentImagePdfVersion(encoder), 0);
            assertFalse(source.hasMoreImages());
            // The whole list needs the highest version, 1.5, but once the document type is
            // PDF/A-1b the answer drops to 1.4.
            assertEquals(1.5, source.getPdfVersion(encoder), 0);
            encoder.setDocumentType(PdfDocumentType.PDF_A_1B);
            assertEquals(1.4, source.getPdfVersion(encoder), 0);
        }
    }

    // an imaging image source adapted; each image gets its best compression
    @Test
    public void imageSourceAdapterWrapsImages() {
        final AtalaImage[] images = { image(2, 2, PixelFormat.PIXEL_8BPP_GRAYSCALE),
                image(2, 2, PixelFormat.PIXEL_16BPP_GRAYSCALE) };
        final int[] released = new int[1];
        // A source of the two images that counts release calls and does not report its total.
        ImageSource imageSource = new ImageSource() {
            int next;
            public boolean hasMoreImages() { return next < images.length; }
            public AtalaImage acquireNext() { return images[next++]; }
            public void release(AtalaImage image) { released[0]++; }
            public boolean getTotalImagesKnown() { return false; }
            public int getTotalImages() { return images.length; }
        };
        try (MockedStatic<JoltPdfEncoderProduct> licence = Mockito.mockStatic(JoltPdfEncoderProduct.class)) {
            PdfEncoder encoder = new PdfEncoder();
            ImageSourceAdapter source = new ImageSourceAdapter(imageSource);
            // With the total unknown the adapter reports -1, and before any image is pulled its
            // version is 1.4, although the second image alone reports 1.5.
            assertEquals(-1, source.getCount());
            assertEquals(1.4, source.getPdfVersion(encoder), 0);
            source.acquireNext();
            // Checked after each pull: 8-bit grey has DCT and 16-bit grey has Flate.
            assertEquals(PdfCompression.DCT, source.getPdfImage().getCompression());
            assertEquals(1.4, source.getCurrentImagePdfVersion(encoder), 0);
            // release is passed on to the wrapped source.
            source.release(images[0]);
            assertEquals(1, released[0]);
            assertSame(images[1], source.acquireNext());
            assertEquals(PdfCompression.FLATE, source.getPdfImage().getCompression());
            assertEquals(1.5, source.getCurrentImagePdfVersion(encoder), 0);
            assertFalse(source.hasMoreImages());
        }
    }

    // the codec's compression settings
    @Test
    public void codecCompressionChecksJpegQuality() {
        PdfCodecCompression compression = new PdfCodecCompression(PdfCompressionType.AUTO);
        // Quality defaults to 80. An int second argument sets the JPEG quality, and a double sets
        // the JPEG 2000 compression factor.
        assertEquals(80, compression.getJpegQuality());
        assertEquals(55, new PdfCodecCompression(PdfCompressionType.AUTO, 55).getJpegQuality());
        assertEquals(0.25, new PdfCodecCompression(PdfCompressionType.AUTO, 0.25).getJpeg2000CompressionFactor(), 0);
        // 0 and 101 are both refused as qualities.
        for (int quality : new int[] { 0, 101 }) {
            try {
                new PdfCodecCompression(PdfCompressionType.AUTO, quality);
                fail("quality " + quality);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    // an indexed colour space, on an ICC-based one, written for an image
    @Test
    public void indexedAndIccColorSpacesWritten() throws Exception {
        AtalaImage indexed = image(2, 1, PixelFormat.PIXEL_8BPP_INDEXED);
        // This two-entry palette, separate from the image's own, is the one the colour space
        // writes.
        Palette palette = new Palette(2);
        palette.setEntry(0, new Color(255, 0, 16));
        palette.setEntry(1, new Color(1, 2, 3));
        PdfImage pdfImage = new PdfImage(indexed, PdfCompression.FLATE);
        try (MockedStatic<ImagingProduct> licence = Mockito.mockStatic(ImagingProduct.class)) {
            ColorProfile profile = ColorProfile.fromSrgb();
            PdfIndexedColorSpace space = new PdfIndexedColorSpace(pdfImage, palette);
            space.setIccProfile(new PdfIccColorSpace(pdfImage, profile, ColorSpaceType.DEVICE_RGB, 3));
            Written written = new Written(space);

            // Matches the indexed space array: a reference to its base space, the highest index 1
            // (two entries less one), and the lookup string. The string holds FF0010 and then
            // 010203, the two entries' red, green and blue bytes in order. Group 1 is the base
            // object's id.
            Matcher indexedSpace = Pattern.compile(" (\\d+) 0 R +1 +<FF0010010203> ").matcher(written.text());
            assertTrue(indexedSpace.find());
            Matcher iccSpace = Pattern.compile("obj\\s+/ +(\\d+) 0 R").matcher(written.text());
            // Searching from the base object's offset finds its array, a name followed by a
            // reference whose id, group 1, is the profile stream.
            assertTrue(iccSpace.find(written.offset(Integer.parseInt(indexedSpace.group(1)))));
            PdfDictionary stream = (PdfDictionary) written.parse(written.offset(Integer.parseInt(iccSpace.group(1))));
            // The profile stream holds the profile's bytes unchanged.
            assertArrayEquals(profile.getProfileBytes(), written.data(stream));
            assertEquals("DeviceRGB", name(stream.get("")));
        }
    }

    /** The data of a stored stream. */
    private static byte[] stored(StoredStream stream) throws Exception {
        ImageOutputStream data = stream.acquire();
        try {
            byte[] bytes = new byte[(int) data.length()];
            data.readFully(bytes);
            return bytes;
        } finally {
            // release is paired with acquire in finally, even if reading fails.
            stream.release();
        }
    }

    private static byte[] compressed(AtalaImage image, PdfImageCodec codec) throws Exception {
        // Only DCT gets codec details, built with 90; the other codecs get null.
        PdfImageCompression compression = new PdfImageCompression(codec,
                codec == PdfImageCodec.DCT ? new PdfDctImageCodecDetails(90) : null);
        // Compresses through a temporary-file stream provider and returns the stored image bytes.
        return stored(new AtalaImageCompressor().compress(image, new TempFileStreamProvider(), compression)
                .getImageStream());
    }

    // a document with the image compressors; an image placed, its size in points at its resolution
    @Test
    public void documentPlacesImage() throws Exception {
        AtalaImage gray = image(30, 10, PixelFormat.PIXEL_16BPP_GRAYSCALE);
        // At 144 dpi and 72 points per inch, 30 by 10 pixels is 30 / 144 inch = 15 points wide and
        // 10 / 144 inch = 5 points high.
        gray.setResolution(new Dpi(144, 144, ResolutionUnit.DOTS_PER_INCH));
        PdfGeneratedDocument document;
        try (MockedStatic<ImagingProduct> licence = Mockito.mockStatic(ImagingProduct.class)) {
            document = AtalaImageCompressor.createDocument();
            // The JDK's grey ICC profile makes the image's colour space resource ICC-based when
            // the image is added below.
            gray.setColorProfile(new ColorProfile(ICC_Profile.getInstance(java.awt.color.ColorSpace.CS_GRAY).getData()));
        }
        GlobalResources resources = document.getResources();
        PdfImageShape shape = AtalaImageCompressor.createImageShapeAt(resources, gray, 5, 7);
        assertEquals(new PdfPoint(5, 7), shape.getLocation());
        PdfBounds size = AtalaImageCompressor.imageSize(gray);
        assertEquals(15, size.getWidth(), 1e-9);
        assertEquals(5, size.getHeight(), 1e-9);

        // names[0] is the image resource's name and names[1] that of its colour space resource.
        String[] names = AtalaImageCompressor.addImageResource(resources, gray);
        assertEquals(ColorSpaceType.ICC_BASED, resources.getColorSpaces().get(names[1]).getColorSpaceHolder()
                .getColorSpace().get(0));
        PdfImageResource resource = resources.getImages().get(names[0]);
        PdfImageInformation info = resource.getImageInfo();
        assertEquals(names[1], info.getColorSpace().getColorSpaceResourceName());
        assertEquals(30, info.getWidth());
        assertEquals(16, info.getBitsPerChannel());
        assertEquals(PdfImageColorSpace.GRAY, info.getColorSpace().getColorSpace());
        assertEquals(PdfImageCodec.FLATE, info.getCompression().getCodec());
        byte[] samples = PdfStream.decode(stored(resource.getImageProvider().getImageStream()),
                new PdfName("FlateDecode"), null);
        // 30 by 10 pixels at 2 bytes per sample make 600 bytes.
        assertEquals(600, samples.length);
        byte[] row = row(gray, 9);
        // Row 9 starts at 9 * 60 = 540, and scanline byte 1 comes first, so each 16-bit sample is
        // written high byte first from a low-byte-first scanline.
        assertEquals(row[1], samples[540]);
        assertEquals(row[0], samples[541]);

        String[] rgb = AtalaImageCompressor.addImageResource(resources, image(4, 4, PixelFormat.PIXEL_24BPP_BGR));
        // A 24-bit colour image is placed with DCT.
        assertEquals(PdfImageCodec.DCT, resources.getImages().get(rgb[0]).getImageInfo().getCompression().getCodec());
    }

    // the codecs offered by format and skill, and the image information
    @Test
    public void compressorOffersCodecsAndInformation() {
        AtalaImageCompressor compressor = new AtalaImageCompressor();
        AtalaImage bilevel = image(8, 2, PixelFormat.PIXEL_1BPP_INDEXED);
        // For 1-bit images the lossless skill offers CCITT group 4, Flate and none, in that order;
        // the PERFECT skill gets null.
        assertEquals(Arrays.asList(PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.FLATE, PdfImageCodec.NONE),
                compressor.canCompress(bilevel, ImageHandlingSkill.LOSSLESS));
        assertNull(compressor.canCompress(bilevel, ImageHandlingSkill.PERFECT));
        AtalaImage deep = image(2, 2, PixelFormat.PIXEL_48BPP_BGR);
        // 48-bit BGR has no lossless codec, but DCT is its first lossy one; an object that is not
        // an image gets null.
        assertNull(compressor.canCompress(deep, ImageHandlingSkill.LOSSLESS));
        assertEquals(PdfImageCodec.DCT, compressor.canCompress(deep, ImageHandlingSkill.LOSSY).get(0));
        assertNull(compressor.canCompress("not an image", ImageHandlingSkill.LOSSLESS));

        AtalaImage indexed = image(3, 1, PixelFormat.PIXEL_4BPP_INDEXED);
        PdfImageInformation info = compressor.getImageInformation(indexed, "CS1");
        assertEquals(4, info.getBitsPerChannel());
        assertEquals(PdfImageColorSpace.PALETTED, info.getColorSpace().getColorSpace());
        // A 4-bit palette has 2^4 = 16 entries.
        assertEquals(16, info.getColorSpace().getPalette().size());
        assertEquals(4, compressor.getImageInformation(image(1, 1, PixelFormat.PIXEL_32BPP_CMYK), null).getChannels());
        try {
            compressor.getImageInformation("not an image", null);
            fail("only images have information");
        } catch (PdfException expected) {
        }
    }

    // rows pulled in the order each format and codec takes: as they are, RGB, inverted, high byte first
    @Test
    public void compressorReordersRows() throws Exception {
        AtalaImage indexed = image(3, 2, PixelFormat.PIXEL_4BPP_INDEXED);
        byte[] raw = compressed(indexed, PdfImageCodec.NONE);
        // Three 4-bit pixels fill 12 bits, so each row carries 2 bytes and only scanline bytes 0
        // and 1 are kept.
        assertArrayEquals(new byte[] { row(indexed, 0)[0], row(indexed, 0)[1], row(indexed, 1)[0], row(indexed, 1)[1] },
                raw);
        AtalaImage rgb = image(2, 1, PixelFormat.PIXEL_24BPP_BGR);
        byte[] bgr = row(rgb, 0);
        // 24-bit BGR becomes RGB by reversing each triple.
        assertArrayEquals(new byte[] { bgr[2], bgr[1], bgr[0], bgr[5], bgr[4], bgr[3] }, compressed(rgb, PdfImageCodec.NONE));
        for (PixelFormat format : new PixelFormat[] { PixelFormat.PIXEL_32BPP_BGRA, PixelFormat.PIXEL_32BPP_BGR }) {
            byte[] px = row(image(1, 1, format), 0);
            // Both 32-bit formats lose their fourth byte and are reversed to RGB.
            assertArrayEquals(format.toString(), new byte[] { px[2], px[1], px[0] },
                    compressed(image(1, 1, format), PdfImageCodec.NONE));
        }
        AtalaImage cmyk = image(1, 1, PixelFormat.PIXEL_32BPP_CMYK);
        // CMYK rows pass through unchanged.
        assertArrayEquals(row(cmyk, 0), compressed(cmyk, PdfImageCodec.NONE));

        AtalaImage bilevel = image(20, 3, PixelFormat.PIXEL_1BPP_INDEXED);
        // Index 0 is white and index 1 black.
        bilevel.getPalette().setEntry(0, new Color(255, 255, 255));
        bilevel.getPalette().setEntry(1, new Color(0, 0, 0));
        byte[] rows = ccittRows(compressed(bilevel, PdfImageCodec.CCITT_GROUP_4), 20, 3);
        for (int y = 0; y < 3; y++) {
            // With index 1 black and 0 bits black in the decoded output, each decoded row is the
            // bitwise inverse of its scanline, 3 bytes per 20-pixel row.
            assertEquals((byte) ~row(bilevel, y)[0], rows[y * 3]);
            assertEquals((byte) ~row(bilevel, y)[1], rows[y * 3 + 1]);
            // The last byte holds pixels 16 to 19 in its high four bits; the low bits are padding
            // and are masked off.
            assertEquals(~row(bilevel, y)[2] & 0xF0, rows[y * 3 + 2] & 0xF0);
        }
        assertTrue(showsBands(compressed(bands(), PdfImageCodec.DCT)));
    }

    /** A JPEG image that ImageIO writes, with a comment segment after its JFIF segment. */
    private static byte[] jpegWithComment() throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(2, 3, 0xFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        byte[] jpeg = out.toByteArray();
        ByteArrayOutputStream commented = new ByteArrayOutputStream();
        // A JPEG starts with the two-byte SOI and APP0 markers, followed by a big-endian length
        // that counts itself but not the marker. The JFIF segment therefore ends at 4 plus that
        // length, so a length of 16 ends it at byte 20, where the comment segment is inserted.
        int app0End = 4 + (jpeg[4] << 8 | jpeg[5] & 0xFF);
        commented.write(jpeg, 0, app0End);
        // A comment marker followed by length 5, which covers the two length bytes and "abc".
        commented.write(new byte[] { (byte) 0xFF, (byte) 0xFE, 0, 5, 'a', 'b', 'c' });
        commented.write(jpeg, app0End, jpeg.length - app0End);
        return commented.toByteArray();
    }

    // a JPEG stream copied into the document, with a new JFIF segment and without its comment
    @Test
    public void jpegStreamPassesThrough() throws Exception {
        byte[] jpeg = jpegWithComment();
        try (MockedStatic<ImagingProduct> licence = Mockito.mockStatic(ImagingProduct.class)) {
            PdfImageManager images = AtalaImageCompressor.createDocument().getResources().getImages();
            // Builds the resource straight from the JPEG stream, with null as the second argument.
            PdfImageResource resource = images.fromImage(new ByteArrayImageInputStream(jpeg), null);
            PdfImageInformation info = resource.getImageInfo();
            assertEquals(PdfImageCodec.DCT, info.getCompression().getCodec());
            assertEquals(3, info.getChannels());
            assertEquals(PdfImageColorSpace.RGB, info.getColorSpace().getColorSpace());
            byte[] copy = stored(resource.getImageProvider().getImageStream());
            // Bytes 6 to 9 hold the JFIF identifier, after the SOI marker, the APP0 marker and its
            // length.
            assertEquals("JFIF", new String(copy, 6, 4, StandardCharsets.ISO_8859_1));
            // The comment's text is absent from the copy.
            assertFalse(new String(copy, StandardCharsets.ISO_8859_1).contains("abc"));
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(jpeg));
            BufferedImage copied = ImageIO.read(new ByteArrayInputStream(copy));
            // The copy decodes to the same colour as the source at the pixel set red.
            assertEquals(source.getRGB(2, 3), copied.getRGB(2, 3));
            // The stream compressor answers null for this stream with the lossy skill.
            assertNull(new AtalaJpegStreamCompressor().canCompress(new ByteArrayImageInputStream(jpeg),
                    ImageHandlingSkill.LOSSY));
        }
    }
}
