/*
 * Exercises the OCR document model, font mapping and building, glyph accessors, resource-path
 * helpers and PDF image tickets with JUnit. The page helper fills pages with glyphs, and the
 * document joins them into text. The font tests share one mapper and one builder, so cached
 * instances can be compared by identity. Tests that need fonts are skipped through Assume when the
 * DejaVu files are missing from the fixed directory. The ticket test works on a temporary PNG
 * inside a static mock of ImagingProduct, and the mock ends with its try block.
 */
package com.ixleza.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.EnumSet;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;

import org.joda.time.DateTime;
import org.junit.Assume;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.ocr.fonts.Font;
import com.ixleza.ocr.fonts.FontFamily;
import com.ixleza.ocr.fonts.FontFinder;
import com.ixleza.ocr.fonts.FontStyle;
import com.ixleza.ocr.fonts.GenericFontFamilies;
import com.ixleza.ocr.pdftranslator.PdfColorSpace;
import com.ixleza.ocr.pdftranslator.PdfImageCompressionType;
import com.ixleza.ocr.pdftranslator.PdfImageTicket;
import com.ixleza.products.imaging.ImagingProduct;

public class OcrTest {

    /**
     * The font finder is expected to resolve DejaVu files into this directory, and the tests
     * compare full paths built from it.
     */
    private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";

    /**
     * Builds a page whose glyph list holds one glyph per given string, in order, so the page's
     * text is those strings concatenated.
     */
    private static OcrPage page(String... texts) {
        OcrPage page = new OcrPage();
        for (String text : texts) {
            page.getGlyphs().add(new OcrGlyph(text));
        }
        return page;
    }

    @Test
    public void documentHoldsPagesTextAndInfo() throws OcrException {
        DateTime before = DateTime.now();
        OcrDocument document = new OcrDocument();
        // An empty document yields an empty string, and its creation date defaults to a time no
        // earlier than its construction.
        assertEquals("", document.getTextString(true));
        assertFalse(document.getCreationDate().isBefore(before));

        document.getPages().add(page("Hello", " ", "W", "o", "r", "l", "d", "\n"));
        document.getPages().add(page("a\tb"));
        // Pages are joined with no separator of their own: the first page gives Hello World and a
        // newline, and the second gives a, tab, b. Passing false drops the space, newline and tab,
        // leaving HelloWorldab.
        assertEquals("Hello World\na\tb", document.getTextString(true));
        assertEquals("HelloWorldab", document.getTextString(false));

        document.setTitle("t");
        document.setSubject("s");
        document.setAuthor("a");
        document.setCreator("c");
        document.setProducer("p");
        document.setKeywords("k");
        DateTime created = new DateTime(2020, 1, 2, 3, 4);
        document.setCreationDate(created);
        assertEquals("t s a c p k", String.join(" ", document.getTitle(), document.getSubject(),
                document.getAuthor(), document.getCreator(), document.getProducer(), document.getKeywords()));
        assertEquals(created, document.getCreationDate());
        // Info fields accept null and give it back.
        document.setTitle(null);
        assertNull(document.getTitle());
    }

    @Test
    public void fontsAreMappedFoundAndBuiltOnce() throws OcrException {
        // Skips rather than fails on machines without the DejaVu fonts.
        Assume.assumeTrue(new File(DEJAVU + "DejaVuSans-Bold.ttf").isFile());
        BasicFontMapper mapper = new BasicFontMapper();
        assertEquals("DejaVu Sans", mapper.mapToFontName("DejaVu Sans"));
        // An unknown family maps to an empty name, not to null or an exception.
        assertEquals("", mapper.mapToFontName("No Such Family 42"));
        FontFamily family = mapper.mapToFontFamily("DejaVu Sans");
        // Mapping the same family twice returns the same instance, which the later identity checks
        // rely on.
        assertSame(family, mapper.mapToFontFamily("DejaVu Sans"));
        assertEquals(EnumSet.of(FontStyle.BOLD), mapper.remapStyle(family, EnumSet.of(FontStyle.BOLD)));

        FontFinder finder = FontFinder.getDefaultFontFinder();
        // No style selects the regular file, while bold plus italic selects the BoldOblique file.
        assertEquals(DEJAVU + "DejaVuSans.ttf", finder.findFont(family, EnumSet.noneOf(FontStyle.class)));
        assertEquals(DEJAVU + "DejaVuSans-BoldOblique.ttf",
                finder.findFont(family, EnumSet.of(FontStyle.BOLD, FontStyle.ITALIC)));
        assertNotNull(finder.findFont(mapper.mapToFontFamily(GenericFontFamilies.MONOSPACE), EnumSet.noneOf(FontStyle.class)));

        BasicFontBuilder builder = new BasicFontBuilder();
        // A size of 0 is built as 1.0. The later request with size 1 and a lower-case family name
        // is therefore served by the same cached font.
        Font font = builder.buildFont(family, 0, EnumSet.of(FontStyle.BOLD));
        assertEquals(1.0f, font.getSize(), 0);
        assertSame(font, builder.buildFont(family, 0, EnumSet.of(FontStyle.BOLD)));
        assertSame(font, builder.buildFont(new FontFamily("dejavu sans"), 1, EnumSet.of(FontStyle.BOLD)));
        // A different size and style adds a second entry, so the builder ends up holding two
        // fonts.
        builder.buildFont(family, 12, EnumSet.noneOf(FontStyle.class));
        assertEquals(2, builder.getFonts().length);
    }

    @Test
    public void glyphBuildsItsFontAndKeepsColourAndConfidence() throws OcrException {
        Assume.assumeTrue(new File(DEJAVU + "DejaVuSans-Bold.ttf").isFile());
        BasicFontMapper mapper = new BasicFontMapper();
        BasicFontBuilder builder = new BasicFontBuilder();
        Dpi dpi = new Dpi(300, 300, ResolutionUnit.DOTS_PER_INCH);
        // The short constructor gives opaque black (alpha 255) and confidence 1.0, checked below
        // in one joined string.
        OcrGlyphAccessor glyph = new BasicOcrGlyphAccessor('x', "DejaVu Sans", EnumSet.of(FontStyle.BOLD), 12);
        Font font = glyph.getFont(dpi, mapper, builder);
        assertEquals(new FontFamily("DejaVu Sans"), font.getFontFamily());
        assertEquals(EnumSet.of(FontStyle.BOLD), font.getStyle());
        assertEquals(12f, font.getSize(), 0);
        Color black = glyph.getColor();
        assertEquals("255 0 0 0 1.0", black.getA() + " " + black.getR() + " " + black.getG() + " " + black.getB()
                + " " + glyph.getConfidence());

        OcrGlyphAccessor word = new BasicOcrGlyphAccessor("xy", "DejaVu Sans", EnumSet.of(FontStyle.BOLD), 12, black, 0.5);
        // The word glyph has the same family, style and size, so the shared builder hands back the
        // first font. Its char is the first letter of its text.
        assertSame(font, word.getFont(dpi, mapper, builder));
        assertEquals(0.5, new BasicOcrGlyphAccessor('x', "DejaVu Sans", EnumSet.of(FontStyle.BOLD), 12, black, 0.5)
                .getConfidence(), 0);
        assertEquals('x', word.getChar());
    }

    @Test(expected = IllegalArgumentException.class)
    public void glyphWithoutMapperIsRefused() throws OcrException {
        // A null mapper is refused with IllegalArgumentException even though a builder is given.
        new BasicOcrGlyphAccessor('x', "DejaVu Sans", EnumSet.noneOf(FontStyle.class), 12)
                .getFont(null, null, new BasicFontBuilder());
    }

    @Test
    public void resourcePathsStartFromTheOcrResources() {
        assertEquals(Collections.singletonList(GenericOcrResourceLoader.getOcrResources()),
                GenericOcrResourceLoader.getBaseResourcePaths());
        // combine joins its parts with the platform separator, the same way Paths does.
        assertEquals(Paths.get("base", "tessdata").toString(), OcrResourceLoader.combine("base", "tessdata"));
    }

    @Test
    public void pageImageTicketGivesBitmapsFromPathImageAndStream() throws IOException {
        File file = File.createTempFile("page", ".png");
        // A blank 5 by 3 RGB PNG on disk gives the ticket something to load by path.
        ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", file);
        Dpi dpi = new Dpi(300, 300, ResolutionUnit.DOTS_PER_INCH);
        try (MockedStatic<ImagingProduct> licence = Mockito.mockStatic(ImagingProduct.class)) {
            PdfImageTicket ticket = new PdfImageTicket(file.getPath(), PdfImageCompressionType.FLATE, 1, 1, dpi);
            assertNotNull(ticket.getBitmap());
            assertEquals("5x3", ticket.getWidth() + "x" + ticket.getHeight());
            AtalaImage image = ticket.getImage();
            // clearImage frees the held image's pixel memory, and the next getImage loads a new
            // instance from the path.
            ticket.clearImage();
            assertNull(image.getPixelMemory());
            AtalaImage reloaded = ticket.getImage();
            assertNotSame(image, reloaded);
            assertEquals(5, reloaded.getWidth());
            // Tickets can also be built from an image in memory or from a byte range of an image
            // stream, and each must still give a bitmap.
            assertNotNull(new PdfImageTicket(reloaded, PdfImageCompressionType.JPEG).getBitmap());
            try (FileImageInputStream stream = new FileImageInputStream(file)) {
                assertNotNull(new PdfImageTicket(stream, 0, file.length(), 5, 3, 8, PdfColorSpace.DEVICE_RGB,
                        PdfImageCompressionType.FLATE, dpi).getBitmap());
            }
            // clearPath deletes the backing file.
            ticket.clearPath();
            assertFalse(file.exists());
        }
    }

    @Test
    public void ticketJpegQualityDefaultPassesItsOwnCheck() {
        PdfImageTicket ticket = new PdfImageTicket(new AtalaImage(2, 2, PixelFormat.PIXEL_24BPP_BGR),
                PdfImageCompressionType.JPEG);
        // The default quality must pass the setter's own range check, while 0 and 101 are
        // rejected. fail() runs only if no exception was thrown.
        ticket.setJpegQuality(ticket.getJpegQuality());
        for (int quality : new int[] { 0, 101 }) {
            try {
                ticket.setJpegQuality(quality);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
