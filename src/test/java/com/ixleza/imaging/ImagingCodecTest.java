/*
 * Tests the imaging library's decoders, TIFF page handling and image commands against images built
 * in memory with ImageIO and PDFBox. Each case writes a BufferedImage into a format, wraps the
 * bytes as a seekable stream, decodes it, and checks pixels as ARGB against the source. A static
 * mock of ImagingProduct is opened before each test and closed after it, and the TemporaryFolder
 * rule supplies fresh files. The helpers are used in a set order: pattern fills pixels, write or
 * tiff or pdf encodes them, input or trickle wraps the bytes, and assertSameArgb compares the
 * result.
 */
package com.ixleza.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleza.imaging.codec.BmpDecoder;
import com.ixleza.imaging.codec.CodecException;
import com.ixleza.imaging.codec.ImageDecoder;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.JpegDecoder;
import com.ixleza.imaging.codec.PngDecoder;
import com.ixleza.imaging.codec.RegisteredDecoders;
import com.ixleza.imaging.codec.TiffDecoder;
import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.imaging.codec.tiff.TiffDocument;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.colormanagement.ColorTransformFactory;
import com.ixleza.imaging.imageprocessing.CropCommand;
import com.ixleza.imaging.imageprocessing.ResampleColormappedToRgbCommand;
import com.ixleza.imaging.imageprocessing.ResampleMethod;
import com.ixleza.imaging.imageprocessing.document.DocumentHitOrMissCommand;
import com.ixleza.imaging.imageprocessing.filters.IntegerMatrix;
import com.ixleza.imaging.imagesources.FileReloader;
import com.ixleza.imaging.imagesources.ImageSourceNode;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

public class ImagingCodecTest {
    /**
     * Mockito static mocks are bound to the thread that made them, so this handle must be closed
     * before the next test can register another one.
     */
    private MockedStatic<ImagingProduct> licence;

    /**
     * A new directory is made before each test and deleted after it, so files from newFile never
     * clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startBehindLicence() {
        // While this mock is open, every static method of ImagingProduct returns Mockito's default
        // value instead of running its real code.
        licence = Mockito.mockStatic(ImagingProduct.class);
    }

    @After
    public void stopLicence() {
        // Without this close, the next test's mockStatic call on the same thread would throw
        // because a static mock is still registered.
        licence.close();
    }

    private static ImageInputStream input(byte[] data) {
        // The memory cache keeps every byte read, so decoders can seek back, as the registry test
        // needs when it sniffs a format and returns to the start.
        return new MemoryCacheImageInputStream(new ByteArrayInputStream(data));
    }

    /** A stream that hands out at most 9 bytes a read. */
    private static ImageInputStream trickle(byte[] data) {
        return new MemoryCacheImageInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping each bulk read at 9 bytes makes the decoder loop on short reads. A
                // decoder that assumes one read fills its buffer would decode wrong pixels here.
                return super.read(b, off, Math.min(len, 9));
            }
        };
    }

    private static BufferedImage pattern(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Indexed images get raw palette indices so every sample is in range of the map.
                // With a map size of 4 at x=3, y=2, the sample is 5 % 4 = 1. With the default
                // binary map of 2 entries this gives a checkerboard.
                if (image.getColorModel() instanceof IndexColorModel) {
                    image.getRaster().setSample(x, y, 0, (x + y) % ((IndexColorModel) image.getColorModel()).getMapSize());
                } else {
                    // The channels are ORed together, so products above 255 carry into the next
                    // higher byte. At x=6, red is 300 = 0x12C, and shifted left by 16 its top bit
                    // lands in the alpha byte. The values only need to vary from pixel to pixel.
                    // setRGB converts the value to the image's own type and drops alpha where the
                    // type has none.
                    image.setRGB(x, y, (x * 40 + y) << 24 | x * 50 << 16 | y * 70 << 8 | (x + y) * 20);
                }
            }
        }
        return image;
    }

    /** Writes the image with ImageIO, with a gAMA chunk when gamma is above 0. */
    private static byte[] write(BufferedImage image, String format, int gamma) throws IOException {
        // This takes the first writer ImageIO has registered for the format. next() throws
        // NoSuchElementException if there is none.
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        IIOMetadata metadata = null;
        if (gamma > 0) {
            // Null metadata elsewhere lets the writer pick its defaults. Here the defaults for
            // this image type are fetched so that only the gAMA node is added to them.
            metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
            IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
            IIOMetadataNode node = new IIOMetadataNode("gAMA");
            // PNG stores gamma times 100000, so 100000 is a file gamma of 1.0 and 45455 is about
            // 1/2.2.
            node.setAttribute("value", Integer.toString(gamma));
            root.appendChild(node);
            metadata.mergeTree("javax_imageio_png_1.0", root);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray, so its buffered bytes are flushed into the
        // array first.
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(new IIOImage(image, null, metadata));
        }
        writer.dispose();
        return bytes.toByteArray();
    }

    private static IndexColorModel colours(int bits) {
        // The palette has 2^bits entries. The byte casts wrap, so for i=5 red is 300, stored as
        // 44.
        byte[][] rgb = new byte[3][1 << bits];
        for (int i = 0; i < 1 << bits; i++) {
            rgb[0][i] = (byte) (i * 60);
            rgb[1][i] = (byte) (255 - i * 50);
            rgb[2][i] = (byte) (i * 9);
        }
        return new IndexColorModel(bits, 1 << bits, rgb[0], rgb[1], rgb[2]);
    }

    private static void assertSameArgb(BufferedImage expected, AtalaImage actual) {
        BufferedImage got = actual.toBufferedImage();
        assertEquals(expected.getWidth(), got.getWidth());
        assertEquals(expected.getHeight(), got.getHeight());
        for (int y = 0; y < expected.getHeight(); y++) {
            for (int x = 0; x < expected.getWidth(); x++) {
                // For a grey source the raw sample is repeated into R, G and B. getRGB on
                // TYPE_BYTE_GRAY converts through its grey colour space and would not give the
                // sample back in each channel.
                int want = expected.getType() == BufferedImage.TYPE_BYTE_GRAY ? 0x10101 * expected.getRaster().getSample(x, y, 0)
                        : expected.getRGB(x, y);
                if (!expected.getColorModel().hasAlpha()) {
                    // Opaque sources must come back fully opaque, so the expected alpha is forced
                    // to 0xff.
                    want |= 0xff000000;
                }
                // Hex strings make a failing pixel easy to read, and the message gives its
                // coordinates.
                assertEquals("pixel " + x + "," + y, Integer.toHexString(want), Integer.toHexString(got.getRGB(x, y)));
            }
        }
    }

    // PNG

    @Test
    public void decodesPngOfEachColourType() throws IOException {
        // The 2-bit palette case expects PIXEL_4BPP_INDEXED, so 2-bit PNG samples must come back
        // widened to the 4-bit format.
        Object[][] cases = {
            { new BufferedImage(13, 5, BufferedImage.TYPE_BYTE_BINARY), PixelFormat.PIXEL_1BPP_INDEXED },
            { new BufferedImage(13, 5, BufferedImage.TYPE_BYTE_BINARY, colours(2)), PixelFormat.PIXEL_4BPP_INDEXED },
            { new BufferedImage(13, 5, BufferedImage.TYPE_BYTE_INDEXED), PixelFormat.PIXEL_8BPP_INDEXED },
            { new BufferedImage(13, 5, BufferedImage.TYPE_BYTE_GRAY), PixelFormat.PIXEL_8BPP_GRAYSCALE },
            { new BufferedImage(13, 5, BufferedImage.TYPE_3BYTE_BGR), PixelFormat.PIXEL_24BPP_BGR },
            { new BufferedImage(13, 5, BufferedImage.TYPE_INT_ARGB), PixelFormat.PIXEL_32BPP_BGRA },
        };
        for (Object[] c : cases) {
            BufferedImage source = pattern((BufferedImage) c[0]);
            AtalaImage image = new PngDecoder().read(input(write(source, "png", 0)), null);
            assertEquals(c[1], image.getPixelFormat());
            assertSameArgb(source, image);
            // The same bytes are decoded again through trickle, so any result that depends on read
            // sizes would fail this comparison.
            assertSameArgb(source, new PngDecoder().read(trickle(write(source, "png", 0)), null));
        }
        BufferedImage deep = new BufferedImage(5, 2, BufferedImage.TYPE_USHORT_GRAY);
        // 0xABCD has two different bytes, so a byte swap would show.
        deep.getRaster().setSample(3, 1, 0, 0xABCD);
        AtalaImage image = new PngDecoder().read(input(write(deep, "png", 0)), null);
        assertEquals(PixelFormat.PIXEL_16BPP_GRAYSCALE, image.getPixelFormat());
        byte[] row = image.getPixelMemory().acquirePixelAccessor().acquireScanline(1);
        // At x=3 the 16-bit sample starts at byte 6. The low byte comes first, so the decoder
        // turns PNG's big-endian samples into little-endian memory.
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
            // The colour samples are corrected but alpha 0x80 passes through unchanged.
            assertEquals(0x80000000 | corrected * 0x10101, back.getRGB(x, 0));
        }
        // A file gamma of 1/2.2 matches the display, so 128 must stay 128.
        back = new PngDecoder().read(input(write(rgb, "png", 45455)), null).toBufferedImage();
        assertEquals(0xff808080, back.getRGB(2, 0));
    }

    /** Writes the images as the pages of one TIFF with ImageIO (big-endian). */
    private File tiff(BufferedImage... pages) throws IOException {
        File file = folder.newFile();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(Files.newOutputStream(file.toPath()))) {
            writer.setOutput(out);
            // Sequence writing puts every image into the same file, one page after another, in
            // argument order.
            writer.prepareWriteSequence(null);
            for (BufferedImage page : pages) {
                writer.writeToSequence(new IIOImage(page, null, null), null);
            }
            writer.endWriteSequence();
        }
        writer.dispose();
        return file;
    }

    /** A PDF of two pages, 72 by 144 and 144 by 72 points, the first one's lower half red. */
    private static byte[] pdf() throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDPage first = new PDPage(new PDRectangle(72, 144));
            document.addPage(first);
            document.addPage(new PDPage(new PDRectangle(144, 72)));
            // PDF coordinates start at the lower left, so this 72 by 72 square is the lower half
            // of the 72 by 144 page.
            try (PDPageContentStream content = new PDPageContentStream(document, first)) {
                content.setNonStrokingColor(java.awt.Color.RED);
                content.addRect(0, 0, 72, 72);
                content.fill();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The document is saved inside the try, before try-with-resources closes it.
            document.save(bytes);
            return bytes.toByteArray();
        }
    }

    // multipage TIFF

    @Test
    public void combinesAndSavesTiffPages() throws IOException {
        BufferedImage colour = pattern(new BufferedImage(7, 5, BufferedImage.TYPE_3BYTE_BGR));
        BufferedImage grey = pattern(new BufferedImage(4, 3, BufferedImage.TYPE_BYTE_GRAY));
        BufferedImage bits = pattern(new BufferedImage(9, 2, BufferedImage.TYPE_BYTE_BINARY));
        File target = folder.newFile();
        // Pages keep their input order: colour, then grey from the first file, then bits from the
        // second.
        TiffDocument.combine(target.getPath(), tiff(colour, grey).getPath(), tiff(bits).getPath());

        TiffDocument document = new TiffDocument(target.getPath());
        assertEquals(3, document.getPages().size());
        assertEquals(new Dimension(4, 3), document.getPages().get(1).getSize());
        assertEquals(PixelFormat.PIXEL_1BPP_INDEXED, document.getPages().get(2).getPixelFormat());
        byte[] saved = Files.readAllBytes(target.toPath());
        // 'M' is the first byte of a big-endian TIFF header, taken over from the inputs.
        assertEquals('M', saved[0]);
        assertSameArgb(colour, new TiffDecoder().read(input(saved), 0, null));
        assertSameArgb(grey, new TiffDecoder().read(input(saved), 1, null));
        assertSameArgb(bits, new TiffDecoder().read(input(saved), 2, null));

        document.getPages().remove(0);
        File less = folder.newFile();
        document.save(less.getPath());
        // The saved copy is read again from a stream, not a path, so both constructors are used.
        TiffDocument back = new TiffDocument(input(Files.readAllBytes(less.toPath())));
        assertEquals(2, back.getPages().size());
        // The page's stream is read at frame 1 to reach the second remaining page, which is the
        // former third.
        assertSameArgb(bits, new TiffDecoder().read(back.getPages().get(1).getStream(), 1, null));
        document.close();
        try {
            // After close, page streams no longer read and throw IOException, so the document owns
            // them.
            document.getPages().get(0).getStream().read();
            fail();
        } catch (IOException expected) {
        }
    }

    /** The 16-bit grey sample at 2,1 of the TIFF's first page. */
    private static int deepSample(byte[] tiff) throws IOException {
        byte[] row = new TiffDecoder().read(input(tiff), 0, null).getPixelMemory().acquirePixelAccessor().acquireScanline(1);
        // x=2 of a 16-bit row starts at byte 4. The bytes are put together low byte first.
        return (row[4] & 0xff) | (row[5] & 0xff) << 8;
    }

    @Test
    public void savesDeepTiffPagesInTheirByteOrder() throws IOException {
        BufferedImage deep = new BufferedImage(3, 2, BufferedImage.TYPE_USHORT_GRAY);
        // 2616 is 0x0A38, so a swapped result would read 0x380A, which is 14346.
        deep.getRaster().setSample(2, 1, 0, 2616);
        File saved = folder.newFile();
        new TiffDocument(tiff(deep).getPath()).save(saved.getPath());
        assertEquals(2616, deepSample(Files.readAllBytes(saved.toPath())));

        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        IIOMetadata order = writer.getDefaultStreamMetadata(null);
        IIOMetadataNode root = new IIOMetadataNode("javax_imageio_tiff_stream_1.0");
        root.appendChild(new IIOMetadataNode("ByteOrder"));
        ((IIOMetadataNode) root.getFirstChild()).setAttribute("value", "LITTLE_ENDIAN");
        order.mergeTree("javax_imageio_tiff_stream_1.0", root);
        ByteArrayOutputStream little = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(little)) {
            writer.setOutput(out);
            writer.write(order, new IIOImage(deep, null, null), null);
        }
        ByteArrayOutputStream mixed = new ByteArrayOutputStream();
        BufferedImage grey = pattern(new BufferedImage(4, 3, BufferedImage.TYPE_BYTE_GRAY));
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(mixed)) {
            // A little-endian 16-bit file is combined first with a big-endian 8-bit file.
            TiffDocument.combine(out, input(little.toByteArray()), input(Files.readAllBytes(tiff(grey).toPath())));
        }
        // 'I' marks a little-endian header, so the result takes the first input's byte order. The
        // deep sample still reads 2616 and the grey page still matches.
        assertEquals('I', mixed.toByteArray()[0]);
        assertEquals(2616, deepSample(mixed.toByteArray()));
        assertSameArgb(grey, new TiffDecoder().read(input(mixed.toByteArray()), 1, null));
        try {
            // With the big-endian grey file first and the little-endian 16-bit file after it,
            // combining must throw CodecException.
            TiffDocument.combine(new MemoryCacheImageOutputStream(new ByteArrayOutputStream()), input(Files.readAllBytes(tiff(grey).toPath())),
                    input(little.toByteArray()));
            fail();
        } catch (CodecException expected) {
        }
    }

    // registered decoders

    @Test
    public void findsTheDecoderAndReadsFactsOfEachFormat() throws IOException {
        BufferedImage image = pattern(new BufferedImage(6, 4, BufferedImage.TYPE_3BYTE_BGR));
        Object[][] cases = {
            { write(image, "bmp", 0), BmpDecoder.class, new Dimension(6, 4) },
            { write(image, "png", 0), PngDecoder.class, new Dimension(6, 4) },
            { write(image, "jpeg", 0), JpegDecoder.class, new Dimension(6, 4) },
            { Files.readAllBytes(tiff(image, image).toPath()), TiffDecoder.class, new Dimension(6, 4) },
            { pdf(), PdfDecoder.class, new Dimension(96, 192) },
        };
        for (Object[] c : cases) {
            byte[] data = (byte[]) c[0];
            // Ten leading bytes place the image away from offset zero, so format detection must
            // work from the stream's current position.
            byte[] shifted = new byte[data.length + 10];
            System.arraycopy(data, 0, shifted, 10, data.length);
            ImageInputStream in = input(shifted);
            in.seek(10);
            ImageDecoder decoder = RegisteredDecoders.getDecoder(in);
            assertEquals(c[1], decoder.getClass());
            // getDecoder must leave the stream where it found it, so getImageInfo can read from
            // the same position.
            assertEquals(10, in.getStreamPosition());
            ImageInfo info = RegisteredDecoders.getImageInfo(in);
            // The class name serves as the failure message, naming the format that failed.
            assertEquals(c[1].toString(), c[2], info.getSize());
        }
        File file = folder.newFile();
        Files.write(file.toPath(), pdf());
        ImageInfo second = RegisteredDecoders.getImageInfo(file.getPath(), 1);
        // Frame index 1 selects the second page, 144 by 72 points, which at the same scale
        // measures 192 by 96 pixels.
        assertEquals(new Dimension(192, 96), second.getSize());
        assertEquals(2, second.getFrameCount());
        assertEquals(2, RegisteredDecoders.getImageInfo(tiff(image, image).getPath(), 1).getFrameCount());
        try {
            // Forty zero bytes match no registered format, so getDecoder throws IOException.
            RegisteredDecoders.getDecoder(input(new byte[40]));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void pdfDecoderRasterisesAPageAtItsResolution() throws IOException {
        PdfDecoder decoder = new PdfDecoder();
        decoder.setResolution(48);
        AtalaImage page = decoder.read(input(pdf()), 0, null);
        // At 48 dots per inch a 72-point width is 72 × 48 / 72 = 48 pixels, and the 144-point
        // height is 96.
        assertEquals(48, page.getWidth());
        assertEquals(96, page.getHeight());
        assertEquals(48, page.getResolution().getX(), 0);
        // The raster's origin is the top left, so row 80 lies in the red lower half, rows 48 to
        // 95, and row 10 lies in the white upper half.
        assertEquals(0xffff0000, page.toBufferedImage().getRGB(24, 80));
        assertEquals(0xffffffff, page.toBufferedImage().getRGB(24, 10));
        assertEquals(2, decoder.getFrameCount(input(pdf())));
        // The AtalaImage constructor reads frame 0 from a stream, and a grey JPEG comes back as
        // 8-bit greyscale.
        AtalaImage jpeg = new AtalaImage(input(write(pattern(new BufferedImage(6, 4, BufferedImage.TYPE_BYTE_GRAY)), "jpeg", 0)), 0, null);
        assertEquals(PixelFormat.PIXEL_8BPP_GRAYSCALE, jpeg.getPixelFormat());
    }

    // crop

    @Test
    public void cropsEachPixelLayoutToTheRectangle() throws IOException {
        // The first rectangle ends in the middle of a byte of 1-bit pixels. The second reaches
        // past the width of 21 and is clipped to 3,2,18,4. The third starts on an odd x, in the
        // middle of a byte of 4-bit pixels.
        Object[][] cases = {
            { new BufferedImage(21, 9, BufferedImage.TYPE_BYTE_BINARY), new Rectangle(8, 2, 9, 4) },
            { new BufferedImage(21, 9, BufferedImage.TYPE_BYTE_BINARY), new Rectangle(3, 2, 30, 4) },
            { new BufferedImage(21, 9, BufferedImage.TYPE_BYTE_BINARY, colours(4)), new Rectangle(5, 1, 6, 4) },
            { new BufferedImage(21, 9, BufferedImage.TYPE_3BYTE_BGR), new Rectangle(5, 1, 6, 4) },
        };
        for (Object[] c : cases) {
            BufferedImage source = pattern((BufferedImage) c[0]);
            AtalaImage image = new PngDecoder().read(input(write(source, "png", 0)), null);
            Rectangle rect = (Rectangle) c[1];
            AtalaImage cropped = new CropCommand(rect).apply(image).getImage();
            // The expected image is clipped the same way, so the crop must trim rectangles that
            // leave the image rather than reject them.
            Rectangle clipped = rect.intersection(new Rectangle(0, 0, 21, 9));
            assertEquals(image.getPixelFormat(), cropped.getPixelFormat());
            assertSameArgb(source.getSubimage(clipped.x, clipped.y, clipped.width, clipped.height), cropped);
        }
    }

    // resample a palette image to 24-bit

    @Test
    public void resamplesPaletteImageToRgb() {
        AtalaImage image = new AtalaImage(4, 4, PixelFormat.PIXEL_8BPP_INDEXED);
        image.getPalette().setEntry(1, new Color(200, 100, 0));
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        // Index 1 is set at (0,0), (1,1) and (3,3). Every other pixel keeps index 0, which the
        // black pixel at (1,0) shows is black.
        accessor.acquireScanline(0)[0] = 1;
        accessor.acquireScanline(1)[1] = 1;
        accessor.acquireScanline(3)[3] = 1;
        // The factor 2 halves both sides, making the 4 by 4 image 2 by 2.
        AtalaImage half = new ResampleColormappedToRgbCommand(2).apply(image).getImage();
        assertEquals(PixelFormat.PIXEL_24BPP_BGR, half.getPixelFormat());
        assertEquals(2, half.getWidth());
        // area average: two of four pixels of the upper left quarter are (200, 100, 0), one of the lower right
        assertEquals(0xff000000 | 100 << 16 | 50 << 8, half.toBufferedImage().getRGB(0, 0));
        assertEquals(0xff000000 | 50 << 16 | 25 << 8, half.toBufferedImage().getRGB(1, 1));
        assertEquals(0xff000000, half.toBufferedImage().getRGB(1, 0));

        // Bilinear scaling to 8 by 2 mixes neighbouring colours, so red at (1,0) must fall
        // strictly between 0 and 200.
        AtalaImage wide = new ResampleColormappedToRgbCommand(new Dimension(8, 2), ResampleMethod.BILINEAR).apply(image).getImage();
        int red = wide.toBufferedImage().getRGB(1, 0) >> 16 & 0xff;
        assertTrue(red > 0 && red < 200);
        try {
            // An area average onto a larger size is refused with IllegalArgumentException.
            new ResampleColormappedToRgbCommand(new Dimension(8, 8), ResampleMethod.AREA_AVERAGE).apply(image);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    // hit or miss

    @Test
    public void hitOrMissFindsIsolatedForegroundPixels() {
        AtalaImage image = new AtalaImage(8, 5, PixelFormat.PIXEL_1BPP_INDEXED);
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        for (int y = 0; y < 5; y++) {
            // 0xff sets all eight bits of the row's only byte, so every pixel starts as white
            // background.
            accessor.acquireScanline(y)[0] = (byte) 0xff;
        }
        // foreground (black, bit 0): an isolated pixel at 2,2 and a bar at 5..7 of row 1
        accessor.acquireScanline(2)[0] = (byte) 0xdf;
        // 0xf8 is 11111000, which clears the bits of x=5, 6 and 7. Bits run from the most
        // significant one, left to right.
        accessor.acquireScanline(1)[0] = (byte) 0xf8;
        // The centre element must be foreground and every one of its eight neighbours must be
        // background.
        IntegerMatrix centre = new IntegerMatrix(3, 3, new int[] {0, 0, 0, 0, 1, 0, 0, 0, 0});
        IntegerMatrix ring = new IntegerMatrix(3, 3, new int[] {1, 1, 1, 1, 0, 1, 1, 1, 1});
        AtalaImage hits = new DocumentHitOrMissCommand(centre, ring).apply(image).getImage();
        // Only the isolated pixel at 2,2 survives, as 0xdf. Each bar pixel has a foreground
        // neighbour, so the ring test fails for it.
        byte[] expected = {(byte) 0xff, (byte) 0xff, (byte) 0xdf, (byte) 0xff, (byte) 0xff};
        PixelAccessor result = hits.getPixelMemory().acquirePixelAccessor();
        for (int y = 0; y < 5; y++) {
            assertEquals("row " + y, expected[y], result.acquireScanline(y)[0]);
        }
        try {
            // Elements of different sizes are refused with IllegalArgumentException.
            new DocumentHitOrMissCommand(centre, new IntegerMatrix(1, 1, new int[] {1})).apply(image);
            fail();
        } catch (IllegalArgumentException expected2) {
        }
        try {
            // An 8-bit grey image is refused with IncompatiblePixelFormatException.
            new DocumentHitOrMissCommand(centre, ring).apply(new AtalaImage(2, 2, PixelFormat.PIXEL_8BPP_GRAYSCALE));
            fail();
        } catch (IncompatiblePixelFormatException expected3) {
        }
    }

    // colour profiles and transforms

    @Test
    public void transformsColoursBetweenProfiles() {
        ColorProfile srgb = ColorProfile.fromSrgb();
        // fromSrgb must give the same profile bytes as the JDK's built-in sRGB profile.
        assertArrayEquals(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData(), srgb.getProfileBytes());
        ColorProfile linear = new ColorProfile(ICC_Profile.getInstance(ColorSpace.CS_LINEAR_RGB).getData());
        AtalaImage image = new AtalaImage(2, 1, PixelFormat.PIXEL_24BPP_BGR);
        byte[] row = image.getPixelMemory().acquirePixelAccessor().acquireScanline(0);
        for (int i = 0; i < 3; i++) {
            row[i] = (byte) 128;
        }
        // The bytes are in BGR order, so byte 5 is the red of pixel 1. Pixel 0 is grey 128.
        row[5] = (byte) 255;
        AtalaImage converted = ColorTransformFactory.getInstance().make(srgb, linear).convertColorSpace(image, PixelFormat.PIXEL_32BPP_BGR);
        assertEquals(PixelFormat.PIXEL_32BPP_BGR, converted.getPixelFormat());
        // sRGB 128 is a linear intensity of 0.216
        int grey = converted.toBufferedImage().getRGB(0, 0) & 0xff;
        // 0.216 × 255 is 55. Two steps of slack allow for rounding inside the transform.
        assertTrue("linear " + grey, Math.abs(grey - 55) <= 2);
        // Pure red at 255 stays 255 in linear RGB, since both ends of the range map to themselves.
        assertEquals(0xff, converted.toBufferedImage().getRGB(1, 0) >> 16 & 0xff);
        AtalaImage same = ColorTransformFactory.getInstance().make(srgb, srgb).convertColorSpace(image, PixelFormat.PIXEL_24BPP_BGR);
        assertTrue(Math.abs((same.toBufferedImage().getRGB(0, 0) & 0xff) - 128) <= 1);
    }

    // image cache

    @Test
    public void fileReloaderBringsTheImageBack() throws IOException {
        AtalaImage[] images = {
            new PngDecoder().read(input(write(pattern(new BufferedImage(19, 6, BufferedImage.TYPE_BYTE_BINARY)), "png", 0)), null),
            AtalaImage.fromBufferedImage(pattern(new BufferedImage(19, 6, BufferedImage.TYPE_INT_RGB))),
        };
        for (AtalaImage image : images) {
            File file = folder.newFile();
            FileReloader reloader = new FileReloader(image, file);
            // The image is written to the file when the reloader is built, and reload reads it
            // back in its own pixel format.
            AtalaImage back = reloader.reload();
            assertEquals(image.getPixelFormat(), back.getPixelFormat());
            assertSameArgb(image.toBufferedImage(), back);
            reloader.dispose();
            // dispose deletes the reloader's file.
            assertFalse(file.exists());
        }
    }

    @Test
    public void imageSourceNodeLetsGoReloadsAndDisposes() throws IOException {
        BufferedImage pixels = pattern(new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB));
        AtalaImage image = AtalaImage.fromBufferedImage(pixels);
        File file = folder.newFile();
        FileReloader reloader = new FileReloader(image, file);
        ImageSourceNode node = new ImageSourceNode(image, reloader);
        // Four rows of stride bytes each give the image size.
        assertEquals(image.getRowStride() * 4, node.getImageSize());
        node.acquire();
        try {
            // letGo is refused while the node is acquired.
            node.letGo();
            fail();
        } catch (InvalidOperationException expected) {
        }
        node.release();
        node.letGo();
        assertNull(node.getImage());
        // letGo frees the image's pixel memory, not just the node's reference to it.
        assertNull(image.getPixelMemory());
        node.acquire();
        // acquire after letGo brings the image back through the reloader with the same pixels.
        assertSameArgb(pixels, node.getImage());
        node.release();
        try {
            // Each release needs an acquire before it, so a second release throws.
            node.release();
            fail();
        } catch (InvalidOperationException expected) {
        }
        AtalaImage held = node.getImage();
        node.dispose();
        assertNull(node.getImage());
        assertNull(held.getPixelMemory());
        // dispose frees the held image and deletes the reloader's file.
        assertFalse(file.exists());
    }
}
