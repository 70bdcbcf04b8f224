/*
 * Tests annotation styles, reading layers from XML, rendering annotations into images, depth-first
 * layer traversal and the web controller's image output. Each test runs with ImagingProduct's
 * static methods mocked: the mock is opened before and closed after every test. The licence test
 * closes the mock so the constructor meets the real check, then reopens it. Rendering goes through
 * a helper that looks up the engine registered for the data's class and draws on a 40x40 white
 * image. Assertions check single pixels as ARGB ints.
 */
package com.ixleza.annotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleza.annotate.renderer.BufferedImageRenderEnvironment;
import com.ixleza.annotate.renderer.RenderingEngineRegistrar;
import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.webcontrols.annotations.WebAnnotationController;
import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.w3c.dom.Document;

public class AnnotationTest {
    /**
     * Opaque ARGB values in the form BufferedImage.getRGB returns them.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int RED = 0xFFFF0000;
    private static final int BLACK = 0xFF000000;
    private MockedStatic<ImagingProduct> licence;

    /**
     * A static mock is bound to the creating thread and must be closed before a new one opens, so
     * each test gets its own.
     */
    @Before
    public void startBehindLicence() {
        licence = Mockito.mockStatic(ImagingProduct.class);
    }

    @After
    public void stopLicence() {
        licence.close();
    }

    /**
     * Clones must equal their originals and a changed width must break equality. The brush built
     * from 0x80FF0000 must equal Color(128, 255, 0, 0), which shows that constructor takes alpha
     * first. An opaque red brush differs only in alpha and must not be equal.
     */
    @Test
    public void stylesCloneToEqualCopies() {
        AnnotationPen pen = new AnnotationPen(new Color(255, 0, 0), 2f);
        assertEquals(pen, pen.clone());
        assertNotEquals(pen, new AnnotationPen(new Color(255, 0, 0), 3f));
        AnnotationBrush brush = new AnnotationBrush(Color.FromARGB(0x80FF0000));
        assertEquals(brush, brush.clone());
        assertEquals(brush, new AnnotationBrush(new Color(128, 255, 0, 0)));
        assertNotEquals(brush, new AnnotationBrush(new Color(255, 0, 0)));
        AnnotationFont font = new AnnotationFont("Serif", 10f, true, false, true, false);
        // Set after construction, so the clone must copy it as well as the constructor's values.
        font.setCharSet(2);
        assertEquals(font, font.clone());
    }

    @Test
    public void equalStylesHashAlike() {
        AnnotationPen pen = new AnnotationPen(new Color(255, 0, 0), 2f);
        // The hash is taken before the change so that a cached value would show: after setWidth it
        // must equal the hash of a fresh 3f pen.
        pen.hashCode();
        pen.setWidth(3f);
        assertEquals(new AnnotationPen(new Color(255, 0, 0), 3f).hashCode(), pen.hashCode());
        AnnotationBrush brush = new AnnotationBrush(new Color(255, 0, 0));
        // Finding the clone in a HashSet needs equals and hashCode to agree.
        assertTrue(new HashSet<AnnotationBrush>(List.of(brush)).contains(brush.clone()));
        AnnotationFont font = new AnnotationFont("Serif", 10f);
        font.hashCode();
        font.setCharSet(2);
        assertEquals(font.clone().hashCode(), font.hashCode());
    }

    @Test
    public void stylesRefuseWithoutLicence() {
        // Closing the mock lets the constructor reach the real licence check, which must throw
        // IxlezaLicenseException.
        licence.close();
        try {
            new AnnotationPen(new Color(0, 0, 0));
            fail();
        } catch (IxlezaLicenseException expected) {
        } finally {
            // Reopened in finally so stopLicence has a mock to close even when fail() is reached.
            licence = Mockito.mockStatic(ImagingProduct.class);
        }
    }

    @Test
    public void readsLayersFromXml() throws Exception {
        // Element names are class names and xsi:type gives each property's type. One point is
        // written "10, 20" and the other "5,6", so parsing must accept both with and without a
        // space.
        String xml = "<layers xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<com.ixleza.annotate.LayerData><setItems xsi:type='java.util.ArrayList'>"
                + "<com.ixleza.annotate.EllipseData>"
                + " <SetLocation xsi:type='java.awt.geom.Point2D$Double'>10, 20</SetLocation>"
                + "</com.ixleza.annotate.EllipseData>"
                + "<com.ixleza.annotate.LineData>"
                + " <setEndPoint xsi:type='java.awt.geom.Point2D$Double'>5,6</setEndPoint>"
                + "</com.ixleza.annotate.LineData>"
                + "</setItems></com.ixleza.annotate.LayerData></layers>";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The xsi:type attributes need the XMLSchema-instance namespace resolved.
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The factory chooses a reader from the document itself; this layout must select
        // XmlAnnotationReader.
        AnnotationReader reader = XmpFormatterFactory.getFormatterForDocument(doc);
        assertTrue(reader instanceof XmlAnnotationReader);
        List<AnnotationData> layers = reader.readLayers(doc.getDocumentElement());
        // One top-level LayerData holding the ellipse and then the line, in document order.
        assertEquals(1, layers.size());
        List<AnnotationData> items = ((LayerData) layers.get(0)).getItems();
        assertEquals(2, items.size());
        assertEquals(new Point2D.Double(10, 20), items.get(0).getLocation());
        assertEquals(new Point2D.Double(5, 6), ((LineData) items.get(1)).getEndPoint());
    }

    /**
     * A 40x40 image of the given type filled white; the Graphics2D is disposed before the image is
     * drawn on again.
     */
    private static BufferedImage white(int type) {
        BufferedImage image = new BufferedImage(40, 40, type);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 40, 40);
        g.dispose();
        return image;
    }

    private static BufferedImage render(AnnotationData data, BufferedImage image) throws Exception {
        BufferedImageRenderEnvironment env = new BufferedImageRenderEnvironment(image);
        // The engine is chosen by the data's runtime class, so every data type rendered here needs
        // a registered engine.
        RenderingEngineRegistrar.getInstance().getRenderingEngine(data.getClass()).renderAnnotation(data, env);
        // Returns the environment's image, not the argument, because drawing may replace it with
        // one of another type.
        return env.getImage();
    }

    @Test
    public void drawsEllipseWithShadowAndTurnsGrayImageToColor() throws Exception {
        EllipseData ellipse = new EllipseData();
        ellipse.setLocation(new Point2D.Double(10, 10));
        ellipse.setWidth(20);
        ellipse.setHeight(20);
        ellipse.setFill(new AnnotationBrush(new Color(255, 0, 0)));
        ellipse.setShadow(new AnnotationBrush(new Color(0, 0, 0)));
        ellipse.setShadowOffset(new Point2D.Double(5, 5));
        // The ellipse covers 10..30 with centre (20,20), which must be red. The shadow is moved by
        // (5,5) to 15..35 with centre (25,25). Point (33,25) is 8 from the shadow's centre but 13
        // from the ellipse's, so it must be black. (2,2) lies outside both and stays white. The
        // gray source must come back as TYPE_3BYTE_BGR so red can show.
        BufferedImage image = render(ellipse, white(BufferedImage.TYPE_BYTE_GRAY));
        assertEquals(BufferedImage.TYPE_3BYTE_BGR, image.getType());
        assertEquals(RED, image.getRGB(20, 20));
        assertEquals(BLACK, image.getRGB(33, 25));
        assertEquals(WHITE, image.getRGB(2, 2));
    }

    @Test
    public void drawsLinesFreehandAndEmbeddedImage() throws Exception {
        LinesData lines = new LinesData();
        lines.setLocation(new Point2D.Double(5, 5));
        lines.setOutline(new AnnotationPen(new Color(0, 0, 0), 3f));
        lines.getPoints().add(new Point2D.Double(0, 0));
        lines.getPoints().add(new Point2D.Double(30, 0));
        lines.getPoints().add(new Point2D.Double(30, 30));
        // Points are relative to the location (5,5), so the path runs (5,5) to (35,5) to (35,35).
        // (20,5) is on the first segment and (35,20) on the second. (20,20) lies inside the corner
        // but on neither segment, so it stays white, which shows the path is neither closed nor
        // filled.
        BufferedImage image = render(lines, white(BufferedImage.TYPE_INT_RGB));
        assertEquals(BLACK, image.getRGB(20, 5));
        assertEquals(BLACK, image.getRGB(35, 20));
        assertEquals(WHITE, image.getRGB(20, 20));

        FreehandData freehand = new FreehandData();
        freehand.setFill(new AnnotationBrush(new Color(255, 0, 0)));
        freehand.getPoints().add(new Point2D.Double(0, 0));
        freehand.getPoints().add(new Point2D.Double(39, 0));
        freehand.getPoints().add(new Point2D.Double(0, 39));
        // The triangle (0,0), (39,0), (0,39) has no location set. (10,10) is inside because 10+10
        // < 39, so it is red; (35,35) is outside and stays white.
        image = render(freehand, white(BufferedImage.TYPE_INT_RGB));
        assertEquals(RED, image.getRGB(10, 10));
        assertEquals(WHITE, image.getRGB(35, 35));

        BufferedImage green = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        green.setRGB(1, 1, 0x00FF00);
        EmbeddedImageData embedded = new EmbeddedImageData();
        embedded.setImage(new AnnotationImage(AtalaImage.fromBufferedImage(green)));
        embedded.setLocation(new Point2D.Double(3, 3));
        // The 4x4 picture is placed at (3,3). Its green pixel at (1,1) appears at (4,4), and its
        // unset pixel (0,0), which is black, appears at (3,3). The gray target must become colour
        // for the green to survive.
        image = render(embedded, white(BufferedImage.TYPE_BYTE_GRAY));
        assertEquals(0xFF00FF00, image.getRGB(4, 4));
        assertEquals(BLACK, image.getRGB(3, 3));
    }

    @Test
    public void drawsLineRotatedAboutItsCentre() throws Exception {
        LineData line = new LineData();
        line.setLocation(new Point2D.Double(10, 20));
        line.setWidth(20);
        line.setOutline(new AnnotationPen(new Color(0, 0, 0), 3f));
        line.setEndPoint(new Point2D.Double(20, 0));
        // The end point is relative to the location (10,20), so the line runs horizontally from
        // (10,20) to (30,20) and (14,20) lies on it. Rotating by 90 about the centre (20,20) makes
        // it vertical from (20,10) to (20,30), so (20,14) turns black and (14,20) turns white.
        BufferedImage image = render(line, white(BufferedImage.TYPE_INT_RGB));
        assertEquals(BLACK, image.getRGB(14, 20));
        line.setRotation(90);
        image = render(line, white(BufferedImage.TYPE_INT_RGB));
        assertEquals(BLACK, image.getRGB(20, 14));
        assertEquals(WHITE, image.getRGB(14, 20));
    }

    @Test
    public void walksLayersDepthFirst() {
        LayerData root = new LayerData();
        LayerData inner = new LayerData();
        EllipseData ellipse = new EllipseData();
        LineData line = new LineData();
        LinesData lines = new LinesData();
        inner.getItems().add(line);
        root.getItems().add(ellipse);
        root.getItems().add(inner);
        root.getItems().add(lines);
        List<AnnotationData> walked = new ArrayList<AnnotationData>();
        // The iterator yields the root first, then its items in order, descending into inner and
        // reaching line before moving on to lines.
        for (AnnotationData data : new DFAnnotationDataIterator(root))
            walked.add(data);
        assertEquals(List.of(root, ellipse, inner, line, lines), walked);
    }

    @Test
    public void webControllerDrawsAnnotationIntoItsOwnBounds() throws Exception {
        EllipseData ellipse = new EllipseData();
        ellipse.setLocation(new Point2D.Double(50, 40));
        ellipse.setWidth(20);
        ellipse.setHeight(10);
        ellipse.setFill(new AnnotationBrush(new Color(255, 0, 0)));
        // The controller sizes the image to the annotation's 20x10 bounds and draws it at the
        // image origin, not at (50,40). The ellipse centre (10,5) is red, while the corner (0,0)
        // lies outside the ellipse and keeps alpha 0 in the BGRA image.
        AtalaImage image = new WebAnnotationController().createAnnotationImage(ellipse);
        assertEquals(20, image.getWidth());
        assertEquals(10, image.getHeight());
        assertEquals(PixelFormat.PIXEL_32BPP_BGRA, image.getPixelFormat());
        BufferedImage picture = image.toBufferedImage();
        assertEquals(RED, picture.getRGB(10, 5));
        assertEquals(0, picture.getRGB(0, 0) >>> 24);

        LineData flat = new LineData();
        flat.setLocation(new Point2D.Double(50, 40));
        flat.setWidth(20);
        flat.setEndPoint(new Point2D.Double(20, 0));
        // With no outline set, the line still draws black. The test expects a 64-pixel-wide image,
        // not the line's width of 20, with black near both ends of the top row, at x 1 and x 62.
        picture = new WebAnnotationController().createAnnotationImage(flat).toBufferedImage();
        assertEquals(64, picture.getWidth());
        assertEquals(BLACK, picture.getRGB(1, 0));
        assertEquals(BLACK, picture.getRGB(62, 0));
    }
}
