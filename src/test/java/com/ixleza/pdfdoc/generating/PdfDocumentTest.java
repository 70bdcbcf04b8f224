/*
 * Builds PDF documents through the generating layer (pages, drawing lists, templates, images,
 * annotations, form widgets and tables), saves them to memory and reads them back through
 * PdfDocument.load. It then checks the read-back mid-level objects and the raw content streams.
 * The helpers unwrap object proxies, decode stream bytes as ISO-8859-1 and encode text as hex
 * strings, so content can be matched operator by operator. Resource names chosen by the writer are
 * read from the first key of the page's XObject dictionary rather than assumed. Some tests work on
 * mid-level dictionaries directly without saving, and one writes a catalog through
 * PdfDocumentWriter itself.
 */
package com.ixleza.pdfdoc.generating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.generating.annotations.AppearanceSet;
import com.ixleza.pdfdoc.generating.annotations.BorderStyle;
import com.ixleza.pdfdoc.generating.annotations.BorderStyleKind;
import com.ixleza.pdfdoc.generating.annotations.CaretAnnotation;
import com.ixleza.pdfdoc.generating.annotations.CheckboxWidgetAnnotation;
import com.ixleza.pdfdoc.generating.annotations.ChoiceWidgetAnnotation;
import com.ixleza.pdfdoc.generating.annotations.ChoiceWidgetKind;
import com.ixleza.pdfdoc.generating.annotations.LineAnnotation;
import com.ixleza.pdfdoc.generating.annotations.LineEndingKind;
import com.ixleza.pdfdoc.generating.annotations.LinkAnnotation;
import com.ixleza.pdfdoc.generating.annotations.MarkingReview;
import com.ixleza.pdfdoc.generating.annotations.TextBoxAnnotation;
import com.ixleza.pdfdoc.generating.annotations.ThreePointCalloutLine;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.forms.BaseFormField;
import com.ixleza.pdfdoc.generating.forms.BFNodeVisitor;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.forms.RadioButtonFormField;
import com.ixleza.pdfdoc.generating.forms.TextFormField;
import com.ixleza.pdfdoc.generating.rendering.AnnotationRenderingContext;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfCompressedImageStreamProvider;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpace;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpaceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompressor;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStreamProvider;
import com.ixleza.pdfdoc.generating.shapes.PdfCircle;
import com.ixleza.pdfdoc.generating.shapes.PdfImageShape;
import com.ixleza.pdfdoc.generating.shapes.PdfRectangle;
import com.ixleza.pdfdoc.generating.shapes.PdfTable;
import com.ixleza.pdfdoc.generating.shapes.PdfTableBorderStyle;
import com.ixleza.pdfdoc.generating.shapes.PdfTableColumn;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.internals.KidsList;
import com.ixleza.pdfdoc.midlevel.AnnotationFlag;
import com.ixleza.pdfdoc.midlevel.ChoiceFieldAnnot;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.DestinationAction;
import com.ixleza.pdfdoc.midlevel.FieldDictionary;
import com.ixleza.pdfdoc.midlevel.FieldFlag;
import com.ixleza.pdfdoc.midlevel.FieldNode;
import com.ixleza.pdfdoc.midlevel.FieldParent;
import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.pdfdoc.midlevel.FitMode;
import com.ixleza.pdfdoc.midlevel.FreeTextMarkupAnnotation;
import com.ixleza.pdfdoc.midlevel.MLLineAnnot;
import com.ixleza.pdfdoc.midlevel.MLLinkAnnot;
import com.ixleza.pdfdoc.midlevel.MLPdfForm;
import com.ixleza.pdfdoc.midlevel.ObjectProxy;
import com.ixleza.pdfdoc.midlevel.PdfCaretAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfCheckboxWidgetAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfImageXObject;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.pdfdoc.midlevel.PdfPages;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.ResourceType;
import com.ixleza.validation.BaseProblem;
import com.ixleza.validation.ProblemList;

/**
 * Generated documents saved through the writer and read back through the project's reader, which rebuilds their
 * cross-reference table (the writer's header and trailer keywords are blank strings).
 */
public class PdfDocumentTest {
    /**
     * US Letter media box in points, 612 by 792, used for every page added through addPage.
     */
    private static final PdfBounds LETTER = new PdfBounds(0, 0, 612, 792);

    /**
     * Saves to a byte array and parses those bytes back, so each assertion sees what the writer
     * actually produced rather than the objects held in memory.
     */
    private static PdfDocument saveAndLoad(PdfGeneratedDocument doc) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        return PdfDocument.load(null, null, null, new ByteArrayImageInputStream(out.toByteArray()),
                new AtomicReference<ImageInputStream>());
    }

    private static PdfGeneratedPage addPage(PdfGeneratedDocument doc) {
        PdfGeneratedPage page = new PdfGeneratedPage(LETTER);
        doc.getPages().add(page);
        return page;
    }

    /**
     * Unwraps an indirect reference read from the file. The cast fails if the entry is a direct
     * object instead of a proxy.
     */
    private static <T> T object(Object proxy, Class<T> cls) {
        return ((ObjectProxy) proxy).getObject(cls);
    }

    /**
     * ISO-8859-1 maps each byte to one char, so operators and numbers compare exactly as written.
     */
    private static String content(Object stream) {
        return new String(object(stream, PdfStream.class).getData(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Reads the page's Annots array. Annotations come back in the order they were added to the
     * generated page, so indexes match insertion order.
     */
    private static <T> T annotation(PdfPage page, int index, Class<T> cls) {
        return object(((List<?>) page.getExtraEntries().get("Annots")).get(index), cls);
    }

    /**
     * Encodes text the way the content streams show it, for example ab becomes <6162>, so Tj
     * operands can be searched for.
     */
    private static String hex(String text) {
        StringBuilder sb = new StringBuilder("<");
        for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) {
            sb.append(String.format("%02X", b));
        }
        return sb.append('>').toString();
    }

    // a generated document's pages written through the writer
    @Test
    public void savedDocumentHasItsPagesInTheirTree() throws Exception {
        PdfGeneratedDocument doc = new PdfGeneratedDocument();
        addPage(doc);
        doc.getPages().add(new PdfGeneratedPage(new PdfBounds(0, 0, 200, 100)));
        PdfDocument read = saveAndLoad(doc);
        List<PdfPage> pages = read.getPages();
        // Both pages survive the round trip, including the second page's own 200 by 100 media box.
        // The first page's parent reports a count of 2.
        assertEquals(2, pages.size());
        assertEquals(Arrays.asList(0, 0, 200, 100), pages.get(1).getExtraEntries().get("MediaBox"));
        assertEquals(2, object(pages.get(0).getExtraEntries().get("Parent"), PdfPages.class).getCount());
    }

    /** Draws a template and marked content through the page renderer's drawing surface. */
    private static final class TemplateInMarkedContent implements PdfRenderable {
        @Override
        public void render(PdfPageRenderer renderer) {
            // Wraps the template placement in an Artifact marked-content sequence, so the
            // placement's operators must appear between BMC and EMC.
            renderer.getDrawingSurface().beginMarkedContent("Artifact");
            renderer.getDrawingSurface().placeTemplate("dot", new PdfBounds(50, 60, 20, 20));
            renderer.getDrawingSurface().endMarkedContent();
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public void setName(String name) {
        }
    }

    // paths, rectangles, stroke, fill, clip, template and marked content into a page's content
    @Test
    public void pageContentAndResourcesComeFromTheRenderer() throws Exception {
        PdfGeneratedDocument doc = new PdfGeneratedDocument();
        PdfGeneratedPage page = addPage(doc);
        DrawingTemplate dot = new DrawingTemplate(new PdfBounds(0, 0, 10, 10));
        dot.getDrawingList().add(new PdfCircle(new PdfPoint(5, 5), 5, PdfColorFactory.fromGray(0.5)));
        doc.getResources().getTemplates().add("dot", dot);
        // A rectangle with a null colour and clip set is emitted as re, W, n, which clips without
        // painting.
        PdfRectangle clip = new PdfRectangle(new PdfBounds(0, 0, 300, 300), null);
        clip.setClip(true);
        page.getDrawingList().add(clip);
        page.getDrawingList().add(new PdfRectangle(new PdfBounds(10, 20, 100, 50), PdfColorFactory.fromRgb(1, 0, 0)));
        page.getDrawingList().add(new PdfCircle(new PdfPoint(200, 200), 10, PdfColorFactory.fromCmyk(0, 0, 0, 1), 2));
        page.getDrawingList().add(new TemplateInMarkedContent());

        PdfPage read = saveAndLoad(doc).getPages().get(0);
        String content = content(read.getExtraEntries().get("Contents"));
        // The expected order follows the drawing list: the clip, then the red fill (1 0 0 rg, then
        // f), then the circle. The circle starts at its rightmost point, 210 200, which is the
        // centre 200 plus the radius 10.
        assertTrue(content, content.startsWith("0 0 300 300 re\nW\nn\n10 20 100 50 re\n1 0 0 rg\nf\n210 200 m\n"));
        // The CMYK black stroke of width 2 gives 2 w, 0 0 0 1 K and S. The 10 by 10 template
        // placed into a 20 by 20 box at 50 60 gives the matrix 2 0 0 2 50 60.
        assertTrue(content, content.contains("2 w\n0 0 0 1 K\nS\n/Artifact BMC\n2 0 0 2 50 60 cm\n"));
        String form = (String) ((FieldParent) read.getResourceClass(ResourceType.X_OBJECT)).getExtraEntries().keySet()
                .iterator().next();
        // After Do the inverse matrix is applied before EMC: scale 0.5 and translate -25 -30,
        // which is -50 and -60 times 0.5.
        assertTrue(content, content.contains("/" + form + " Do\n0.5 0 0 0.5 -25 -30 cm\nEMC\n"));
        String drawn = content(read.getResource(ResourceType.X_OBJECT, form));
        // The form's circle (centre 5 5, radius 5) starts at 10 5. The first curve's control
        // points are 5 plus 5 times about 0.552284, giving 7.76142, and the path closes and fills
        // with 0.5 grey.
        assertTrue(drawn, drawn.startsWith("10 5 m\n10 7.76142 7.76142 10 5 10 c\n") && drawn.endsWith("h\n0.5 g\nf\n"));
    }

    // a form XObject read back keeps its bounding box
    @Test
    public void formReadBackKeepsItsBBox() throws Exception {
        PdfGeneratedDocument doc = new PdfGeneratedDocument();
        doc.getResources().getTemplates().add("dot", new DrawingTemplate(new PdfBounds(5, 6, 10, 20)));
        addPage(doc).getDrawingList().add(new TemplateInMarkedContent());
        PdfPage read = saveAndLoad(doc).getPages().get(0);
        String form = (String) ((FieldParent) read.getResourceClass(ResourceType.X_OBJECT)).getExtraEntries().keySet()
                .iterator().next();
        // Rectangle2D takes x, y, width and height, the same order as the template's PdfBounds, so
        // the bounding box must come back unchanged.
        assertEquals(new Rectangle2D.Float(5, 6, 10, 20),
                object(read.getResource(ResourceType.X_OBJECT, form), MLPdfForm.class).getBBox());
    }

    /** Stores a grey image, its bytes given, under the codec given and with a soft mask, in the streams it is given. */
    private static final class GrayCompressor implements PdfImageCompressor {
        /**
         * The codec this compressor reports. The tests pass in Flate or CCITT Group 4 to compare
         * how the writer treats the soft mask.
         */
        private final PdfImageCodec codec;

        GrayCompressor(PdfImageCodec codec) {
            this.codec = codec;
        }

        @Override
        public List<PdfImageCodec> canCompress(Object source, ImageHandlingSkill skill) {
            // Offers the codec only for raw byte arrays under the lossless skill. Returning null
            // declines any other source or skill.
            return source instanceof byte[] && skill == ImageHandlingSkill.LOSSLESS
                    ? Collections.singletonList(codec) : null;
        }

        @Override
        public PdfImageInformation getImageInformation(Object source, String colorProfileName) {
            List<PdfColor> palette = Arrays.asList((PdfColor) PdfColorFactory.fromRgb(1, 0, 0),
                    PdfColorFactory.fromRgb(0, 0, 1));
            // Describes a 2 by 2 image with one 8-bit component, paletted with red then blue,
            // under whatever profile name it is given.
            return new PdfImageInformation(2, 2, 1, 8, null,
                    new PdfImageColorSpaceInfo(PdfImageColorSpace.PALETTED, colorProfileName, palette));
        }

        @Override
        public PdfCompressedImageStreamProvider compress(Object source, StoredStreamProvider streamProvider,
                PdfImageCompression compression) {
            // Stores the given pixels and a fixed four-byte mask, each through its own stream
            // taken from the provider.
            return new PdfCompressedImageStreamProvider(store(streamProvider, (byte[]) source),
                    store(streamProvider, new byte[] { -1, 0, -1, 0 }), true);
        }

        private static StoredStream store(StoredStreamProvider provider, byte[] pixels) {
            // Deflates in memory first. The deflater must be closed before toByteArray so its
            // trailer is flushed, and the bytes are then written between acquire and release.
            StoredStream stored = provider.makeStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (DeflaterOutputStream deflater = new DeflaterOutputStream(bytes)) {
                    deflater.write(pixels);
                }
                ImageOutputStream out = stored.acquire();
                out.write(bytes.toByteArray());
                stored.release();
                return stored;
            } catch (IOException e) {
                // IO errors are rethrown unchecked because compress declares no checked
                // exceptions.
                throw new UncheckedIOException(e);
            }
        }
    }

    // an image made by a compressor, kept in temporary files, placed and written as an image XObject
    @Test
    public void placedImageIsWrittenWithPaletteAndSoftMask() throws Exception {
        PdfGeneratedDocument doc = new PdfGeneratedDocument();
        PdfGeneratedPage page = addPage(doc);
        doc.getResources().getImages().getCompressors().add(new GrayCompressor(PdfImageCodec.FLATE));
        // The compressor is registered before fromImage, so the byte array has a compressor that
        // accepts it. add returns the name the shape then refers to.
        String name = doc.getResources().getImages().add(
                doc.getResources().getImages().fromImage(new byte[] { 0, 1, 1, 0 }, null));
        PdfImageShape shape = new PdfImageShape(name, new PdfBounds(0, 0, 20, 30));
        shape.setLocation(new PdfPoint(40, 50));
        page.getDrawingList().add(shape);

        PdfPage read = saveAndLoad(doc).getPages().get(0);
        // The image is drawn by scaling the unit square to 20 by 30 and moving it to 40 50.
        assertTrue(content(read.getExtraEntries().get("Contents")).startsWith("20 0 0 30 40 50 cm\n"));
        String local = (String) ((FieldParent) read.getResourceClass(ResourceType.X_OBJECT)).getExtraEntries().keySet()
                .iterator().next();
        PdfImageXObject image = object(read.getResource(ResourceType.X_OBJECT, local), PdfImageXObject.class);
        assertEquals(2, image.getWidth());
        assertEquals(8, image.getBitsPerComponent());
        // The deflated data reads back inflated, equal to the original pixels.
        assertArrayEquals(new byte[] { 0, 1, 1, 0 }, image.getData());
        KidsList<?> indexed = image.getColorSpaceArray();
        // Indexed colour space: base DeviceRGB, and highest index 1 for the two palette entries.
        assertEquals(Arrays.asList("Indexed", "DeviceRGB", 1), Arrays.asList(((PdfName) indexed.get(0)).getValue(),
                ((PdfName) indexed.get(1)).getValue(), indexed.get(2)));
        // The lookup string holds three bytes per entry: FF 00 00 for red, then 00 00 FF for blue.
        assertEquals("\u00ff\0\0\0\0\u00ff", indexed.get(3));
        assertEquals(ColorSpaceType.DEVICE_GRAY, image.getSMask().getColorSpace());
        // The mask is grey and keeps the compressor's bytes unchanged.
        assertArrayEquals(new byte[] { -1, 0, -1, 0 }, image.getSMask().getData());
    }

    // the soft mask of a CCITT image stays a Flate grey mask
    @Test
    public void ccittImageKeepsAGraySoftMask() throws Exception {
        PdfGeneratedDocument doc = new PdfGeneratedDocument();
        doc.getResources().getImages().getCompressors().add(new GrayCompressor(PdfImageCodec.CCITT_GROUP_4));
        String name = doc.getResources().getImages().add(
                doc.getResources().getImages().fromImage(new byte[] { 0, 1, 1, 0 }, null));
        addPage(doc).getDrawingList().add(new PdfImageShape(name, new PdfBounds(0, 0, 20, 30)));
        saveAndLoad(doc);
        // Read from the document's own image holder after the save. With the CCITT codec the mask
        // must still be grey and have no colour-space array.
        PdfImageXObject mask = doc.getResources().getImages().get(name).getImageHolder().getImage().getSMask();
        assertEquals(ColorSpaceType.DEVICE_GRAY, mask.getColorSpace());
        assertNull(mask.getColorSpaceArray());
    }

    // a save disposes each image stream once it has read it; a second save keeps the data read
    @Test
    public void savingDisposesTheImageStreams() throws Exception {
        PdfGeneratedDocument doc = new PdfGeneratedDocument();
        // Counts streams made minus streams disposed. It is an array so the lambda can change it.
        int[] live = { 0 };
        doc.getResources().getImages().setStreamProvider(() -> {
            live[0]++;
            return new StoredStream() {
                // Keeps the bytes in memory. Because llRelease does nothing, written data stays
                // readable until disposal.
                private MemoryImageOutputStream bytes = new MemoryImageOutputStream();

                @Override
                protected ImageOutputStream llAquire() {
                    return bytes;
                }

                @Override
                protected void llRelease(ImageOutputStream stream) {
                }

                @Override
                public boolean canCloseStream() {
                    return false;
                }

                @Override
                protected void disposeManagedResources() {
                    // Dropping the buffer and decrementing the count is how the test observes
                    // disposal.
                    bytes = null;
                    live[0]--;
                }
            };
        });
        doc.getResources().getImages().getCompressors().add(new GrayCompressor(PdfImageCodec.FLATE));
        String name = doc.getResources().getImages().add(
                doc.getResources().getImages().fromImage(new byte[] { 0, 1, 1, 0 }, null));
        addPage(doc).getDrawingList().add(new PdfImageShape(name, new PdfBounds(0, 0, 20, 30)));
        // One stream holds the pixels and one holds the mask.
        assertEquals(2, live[0]);
        saveAndLoad(doc);
        assertEquals(0, live[0]);
        saveAndLoad(doc);
    }

    // annotations written as mid-level dictionaries and read back from the saved document
    @Test
    public void annotationsAreWrittenAndImportedBack() throws Exception {
        PdfGeneratedDocument doc = new PdfGeneratedDocument();
        PdfGeneratedPage page = addPage(doc);
        LineAnnotation line = new LineAnnotation(new PdfPoint(100, 50), new PdfPoint(10, 10));
        line.getLineEnding()[1] = LineEndingKind.OPEN_ARROW;
        page.getAnnotations().add(line);
        page.getAnnotations().add(new LinkAnnotation(new PdfBounds(10, 100, 50, 20), new URI("http://example.com/a")));
        CaretAnnotation caret = new CaretAnnotation(new PdfBounds(100, 100, 20, 20));
        caret.setInsetArea(new PdfBounds(102, 103, 10, 12));
        page.getAnnotations().add(caret);
        TextBoxAnnotation box = new TextBoxAnnotation(new PdfBounds(200, 200, 100, 50), "note");
        box.setDefaultTextAppearance(null);
        box.setInsetArea(new PdfBounds(201, 202, 90, 40));
        page.getAnnotations().add(box);

        PdfDocument read = saveAndLoad(doc);
        PdfPage mlPage = read.getPages().get(0);
        LineAnnotation lineBack = new LineAnnotation();
        // Rebuilds a generated annotation from the read-back dictionary, with most context
        // arguments left null.
        lineBack.initializeFromMLAnnot(null, null, read, mlPage, annotation(mlPage, 0, MLLineAnnot.class), null);
        assertEquals(new PdfPoint(100, 50), lineBack.getStartPt());
        assertEquals(LineEndingKind.OPEN_ARROW, lineBack.getLineEnding()[1]);
        // A bounds width of 90 is the horizontal span from x 100 to x 10.
        assertEquals(90, lineBack.getBounds().getWidth(), 0);
        MLLinkAnnot link = annotation(mlPage, 1, MLLinkAnnot.class);
        FieldParent action = (FieldParent) link.getExtraEntries().get("A");
        assertEquals("URI", ((PdfName) action.getExtraEntries().get("S")).getValue());
        // The link's action is a URI action whose URI entry holds the target text.
        assertEquals("http://example.com/a", action.getExtraEntries().get("URI"));
        CaretAnnotation caretBack = new CaretAnnotation();
        caretBack.initializeFromMLAnnot(null, null, read, mlPage, annotation(mlPage, 2, PdfCaretAnnotation.class),
                null);
        // The inset area's bottom of 103 and height of 12 are compared within 1e-4 rather than
        // exactly.
        assertEquals(103, caretBack.getInsetArea().getBottom(), 1e-4);
        assertEquals(12, caretBack.getInsetArea().getHeight(), 1e-4);
        TextBoxAnnotation boxBack = new TextBoxAnnotation();
        boxBack.initializeFromMLAnnot(page, null, read, mlPage, annotation(mlPage, 3,
                FreeTextMarkupAnnotation.class), null);
        assertEquals("note", boxBack.getContents());
        assertEquals(202, boxBack.getInsetArea().getBottom(), 1e-4);
        // A null default appearance set before saving stays null when read back.
        assertNull(boxBack.getDefaultTextAppearance());

        // the classes whose string tables are blank load
        assertEquals("", new MarkingReview().getProcessName());
        // The array lists the first point, then the third constructor argument, then the second,
        // giving 1 2, 3 4, 5 6.
        assertArrayEquals(new double[] { 1, 2, 3, 4, 5, 6 }, new ThreePointCalloutLine(new PdfPoint(1, 2),
                new PdfPoint(5, 6), new PdfPoint(3, 4)).toDoubleArray(), 0);
        BorderStyle dashed = new BorderStyle();
        dashed.setStyleKind(BorderStyleKind.DASHED);
        dashed.setDashPattern(new double[] { 2, 1 });
        // Round-trips through the mid-level border style. The dash pattern comes back as a list of
        // doubles.
        BorderStyle back = BorderStyle.toBorderStyle(dashed.toMLPdfBorderStyle());
        assertEquals(BorderStyleKind.DASHED, back.getStyleKind());
        assertEquals(Arrays.asList(2.0, 1.0), back.getDashPattern());
    }

    // a text box that has an appearance still reads its default appearance
    @Test
    public void textBoxWithAnAppearanceReadsItsDefaultAppearance() {
        FreeTextMarkupAnnotation ml = new FreeTextMarkupAnnotation();
        ml.setDA("/Helv 12 Tf");
        TextBoxAnnotation box = new TextBoxAnnotation();
        // An appearance set before initialising must not stop the DA string from being parsed.
        box.setAppearance(new AppearanceSet());
        box.initializeFromMLAnnot(new PdfGeneratedPage(LETTER), null, null, null, ml, null);
        assertNotNull(box.getDefaultTextAppearance());
    }

    // an annotation validates itself as a bookmark does
    @Test
    public void textBoxReportsAnInsetAreaOutsideItsBounds() {
        TextBoxAnnotation box = new TextBoxAnnotation(new PdfBounds(200, 200, 100, 50), "note");
        // A left edge of 190 lies outside bounds that start at 200, which gives one problem.
        // Repairing every problem then drops the inset area.
        box.setInsetArea(new PdfBounds(190, 202, 90, 40));
        ProblemList problems = new ProblemList();
        box.validate(problems, box.makeRepairContext(null));
        assertEquals(1, problems.size());
        problems.repair((BaseProblem problem) -> true);
        assertNull(box.getInsetArea());
    }

    // a link to a page shows that page's destination, fitted to its width
    @Test
    public void pageLinkGoesToThePageOfItsIndex() {
        PdfPages pages = new PdfPages();
        pages.getKids().add(new ObjectProxy(new PdfPage()));
        pages.getKids().add(new ObjectProxy(new PdfPage()));
        PdfCatalog catalog = new PdfCatalog();
        catalog.setPages(pages);
        MLLinkAnnot link = new MLLinkAnnot();
        // Page index 1 is resolved through the catalog's page tree to the second kid, while the
        // context names the first kid as the current page.
        new LinkAnnotation(new PdfBounds(0, 0, 10, 10), 1).projectProperties(link, null,
                new AnnotationRenderingContext(pages.getKids().get(0), null, catalog));
        DestinationAction action = (DestinationAction) link.getExtraEntries().get("A");
        assertEquals(pages.getKids().get(1), action.getD().getPage());
        // The destination fits the page's width (FitBH).
        assertEquals(FitMode.FIT_BH, action.getD().getFitMode());
    }

    // a check box with the default appearances and a list box drawing its own
    @Test
    public void widgetsAreWrittenWithTheirAppearances() throws Exception {
        PdfGeneratedDocument doc = new PdfGeneratedDocument();
        PdfGeneratedPage page = addPage(doc);
        // The check box draws from the default appearances. Helvetica is then added to the fonts
        // so the list box's text appearance can name it.
        page.getAnnotations().add(new CheckboxWidgetAnnotation(doc.getResources(), new PdfBounds(10, 10, 12, 12),
                "agree", "I agree", "agreed"));
        doc.getResources().getFonts().addFromFontName("Helvetica");
        ChoiceWidgetAnnotation list = new ChoiceWidgetAnnotation(ChoiceWidgetKind.LIST_BOX, "size",
                new PdfBounds(100, 100, 80, 60), "small", "large");
        list.setDefaultTextAppearance(new PdfTextAppearance("Helvetica", 10));
        // Selecting index 1 makes the field's value large.
        list.getCurrentSelection().add(1);
        page.getAnnotations().add(list);

        PdfPage read = saveAndLoad(doc).getPages().get(0);
        PdfCheckboxWidgetAnnotation box = annotation(read, 0, PdfCheckboxWidgetAnnotation.class);
        assertEquals(FieldType.BTN, box.getFT());
        assertEquals("agree", box.getT());
        // Only the print flag is set on the written widget.
        assertEquals(EnumSet.of(AnnotationFlag.PRINT), box.getF());
        FieldParent appearance = (FieldParent) box.getExtraEntries().get("AP");
        assertTrue(content(appearance.getExtraEntries().get("N")).startsWith("165.834 166.166 m\n"));
        ChoiceFieldAnnot choice = annotation(read, 1, ChoiceFieldAnnot.class);
        assertEquals(Arrays.asList("small", "large"), choice.getOpt());
        assertEquals(Arrays.asList("large"), choice.getV());
        String drawn = content(((FieldParent) choice.getExtraEntries().get("AP")).getExtraEntries().get("N"));
        // The list box draws its own appearance: a filled rectangle at fixed coordinates and
        // colour, and each option shown as a hex string.
        assertTrue(drawn, drawn.contains("1 35.88 77 11.56 re\n0.6 0.75866 0.8549 rg\nf\n"));
        assertTrue(drawn, drawn.contains(hex("small") + " Tj") && drawn.contains(hex("large") + " Tj"));

        ChoiceWidgetAnnotation combo = new ChoiceWidgetAnnotation(ChoiceWidgetKind.POPUP_SELECTION);
        // A popup choice sets the combo flag and does not allow several selections.
        assertTrue(!combo.getAllowMultiSelect() && combo.isFieldFlagSet(FieldFlag.COMBO));
    }

    // a choice field's selection is restored from its indices when they match its values
    @Test
    public void choiceSelectionComesFromTheIndicesOfItsValues() {
        ChoiceFieldAnnot ml = new ChoiceFieldAnnot();
        KidsList<Object> options = new KidsList<Object>();
        // The options b, a, a hold a twice, so the value a matches both index 1 and index 2.
        options.addAll(Arrays.asList("b", "a", "a"));
        ml.setOpt(options);
        KidsList<Object> values = new KidsList<Object>();
        values.add("a");
        ml.setV(values);
        ml.setI(new int[] { 2 });
        ChoiceWidgetAnnotation choice = new ChoiceWidgetAnnotation();
        choice.initializeFromMLAnnot(null, null, null, null, ml, null);
        // The stored index 2 points at an a, so it is kept as the selection instead of the first
        // match at index 1.
        assertEquals(Arrays.asList(2), choice.getCurrentSelection());
    }

    // a field with several selections gives each selected value
    @Test
    public void choiceValueHoldsEverySelection() {
        ChoiceWidgetAnnotation list = new ChoiceWidgetAnnotation(ChoiceWidgetKind.LIST_BOX, "size",
                new PdfBounds(100, 100, 80, 60), "small", "large");
        list.getCurrentSelection().addAll(Arrays.asList(0, 1));
        String value = list.getValueAsString();
        // Both selected values appear, from first to last. The separator between them is not
        // checked.
        assertTrue(value, value.startsWith("small") && value.endsWith("large"));
    }

    // form fields made from a field tree read back from a document, projected again, and walked
    @Test
    public void formFieldsAreImportedFromAFieldTree() throws Exception {
        FieldDictionary root = new FieldDictionary();
        root.setT("person");
        FieldDictionary name = new FieldDictionary();
        name.setT("name");
        name.setFT(FieldType.TX);
        FieldDictionary sex = new FieldDictionary();
        sex.setT("sex");
        sex.setFT(FieldType.BTN);
        // A button field with the radio flag. It and the text field become the root's kids.
        sex.setFf(EnumSet.of(FieldFlag.RADIO));
        root.setKids(new KidsList<Object>());
        root.getKids().addAll(Arrays.asList(name, sex));
        MemoryImageOutputStream stream = new MemoryImageOutputStream();
        PdfDocumentWriter writer = new PdfDocumentWriter(stream);
        PdfCatalog catalog = new PdfCatalog();
        catalog.setPages(new PdfPages());
        catalog.getExtraEntries().put("Fields", root);
        for (Object field : Arrays.asList(root, name, sex)) {
            // Each field gets a reference from the writer before the catalog is written, so Fields
            // reads back as a proxy that object() can unwrap.
            writer.getReference(field);
        }
        writer.writeDocument(catalog, true);
        PdfDocument read = PdfDocument.load(null, null, null, new ByteArrayImageInputStream(stream.toArray()),
                new AtomicReference<ImageInputStream>());

        FieldDictionary rootBack = object(read.getCatalog().getExtraEntries().get("Fields"), FieldDictionary.class);
        // makeFormField picks the class from the dictionary. Initialisation then walks the kids
        // and makes one child field per kid.
        BaseFormField field = BaseFormField.makeFormField(rootBack);
        FieldNode node = new FieldNode(rootBack, null);
        field.initializeFromMLAcroFormField(new PdfForm(), read, node, rootBack);
        List<FormElement> children = field.getChildFields();
        assertTrue(children.get(0) instanceof TextFormField);
        assertTrue(children.get(1) instanceof RadioButtonFormField);
        // Full names join the ancestors' partial names with a dot.
        assertEquals("person.sex", children.get(1).getFieldFullName());
        children.get(1).setIsFieldRequired(true);
        FieldDictionary projected = new FieldDictionary();
        ((BaseFormField) children.get(1)).projectProperties(null, null, projected);
        // Marking the field required adds REQUIRED next to RADIO in the projected flags, while the
        // partial name stays sex.
        assertEquals(EnumSet.of(FieldFlag.REQUIRED, FieldFlag.RADIO), projected.getFf());
        assertEquals("sex", projected.getT());
        StringBuilder order = new StringBuilder();
        for (Object visited : new BFNodeVisitor(node)) {
            order.append(((FieldNode) visited).getField().getT()).append(' ');
        }
        // The visitor yields a parent before its kids, and the kids in their stored order.
        assertEquals("person name sex ", order.toString());
    }

    /** A row of the table as a bean. */
    public record Item(String name, int qty) {
    }

    // a table filled from maps and beans, continued on the next page while rows remain
    @Test
    public void tableContinuesOnTheNextPage() throws Exception {
        PdfGeneratedDocument doc = new PdfGeneratedDocument();
        // The table area is 300 by 200 starting at 50 500, so its top edge is at y 700 and its
        // right edge at x 350.
        PdfTable table = new PdfTable(new PdfBounds(50, 500, 300, 200), "Helvetica", 10);
        table.getColumns().add(new PdfTableColumn("name", "Name", 200));
        // Qty is given no width of its own.
        table.getColumns().add(new PdfTableColumn("qty", "Qty"));
        table.setBorderStyle(PdfTableBorderStyle.GRID);
        HashMap<String, Object> first = new HashMap<String, Object>();
        first.put("name", "a");
        first.put("qty", 1);
        // Rows can be added as maps keyed by column name or as beans read through the same keys,
        // across successive calls.
        table.addRows(Collections.singletonList(first));
        table.addRows(Arrays.asList(new Item("b", 2), new Item("c", 3), new Item("d", 4)));
        // fill lays the rows into the area. Not all four rows fit here, so rows remain.
        table.fill(doc.getResources().getFonts());
        assertTrue(table.getHasMoreRows());
        addPage(doc).getDrawingList().add(table);
        // The copy continues with the rows the first table did not place, and fits all of them.
        PdfTable next = new PdfTable(table);
        next.fill(doc.getResources().getFonts());
        assertFalse(next.getHasMoreRows());
        addPage(doc).getDrawingList().add(next);

        List<PdfPage> pages = saveAndLoad(doc).getPages();
        String one = content(pages.get(0).getExtraEntries().get("Contents"));
        String two = content(pages.get(1).getExtraEntries().get("Contents"));
        assertTrue(one, one.contains(hex("Name")) && one.contains(hex("a")) && !one.contains(hex("d")));
        assertTrue(two, two.contains(hex("Name")) && two.contains(hex("d")) && !two.contains(hex("a")));
        for (String cell : Arrays.asList("a", "b", "c", "d")) {
            // Each cell is shown on exactly one page (the XOR), while the header repeats on both
            // pages.
            assertTrue(cell, one.contains(hex(cell) + " Tj") ^ two.contains(hex(cell) + " Tj"));
        }
        // With the grid border, the top line runs from x 50 to x 350 at y 700.
        assertTrue(one, one.contains("50 700 m\n350 700 l\n"));
    }

    // a row with an empty cell is filled and drawn; a copy keeps its header font
    @Test
    public void tableTakesAnEmptyCellAndCopiesItsHeaderFont() throws Exception {
        PdfGeneratedDocument doc = new PdfGeneratedDocument();
        PdfTable table = new PdfTable(new PdfBounds(50, 500, 300, 200), "Helvetica", 10);
        table.getColumns().add(new PdfTableColumn("name", "Name", 200));
        table.getColumns().add(new PdfTableColumn("qty", "Qty"));
        table.setHeaderFontName("Courier");
        // A cell whose name is null is drawn without the text null, while the quantity still
        // appears.
        table.addRows(Collections.singletonList(new Item(null, 2)));
        table.fill(doc.getResources().getFonts());
        addPage(doc).getDrawingList().add(table);
        String drawn = content(saveAndLoad(doc).getPages().get(0).getExtraEntries().get("Contents"));
        assertTrue(drawn, drawn.contains(hex("2")) && !drawn.contains(hex("null")));
        // Copying a table carries its header font over.
        assertEquals("Courier", new PdfTable(table).getHeaderFontName());
    }
}
