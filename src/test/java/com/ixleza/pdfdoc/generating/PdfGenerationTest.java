/*
 * Exercises the generating side through small in-memory cases: the colour factory and channel
 * colours, path segments becoming path operations, line styles, templates turned into form
 * XObjects, sound read from WAV bytes, sound validation and repair, and the operators a text
 * writer emits. The wav and samples helpers build WAV files in memory and read sample streams
 * back. The text case feeds the writer's exact output to PageRenderer, so the written format and
 * the renderer's parsing are checked against each other.
 */
package com.ixleza.pdfdoc.generating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

import org.junit.Test;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.generating.color.ChannelColor;
import com.ixleza.pdfdoc.generating.color.PdfCmykColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.color.PdfGrayColor;
import com.ixleza.pdfdoc.generating.color.PdfRgbColor;
import com.ixleza.pdfdoc.generating.multimedia.AtalaWavReader;
import com.ixleza.pdfdoc.generating.multimedia.Sound;
import com.ixleza.pdfdoc.generating.rendering.PathAction;
import com.ixleza.pdfdoc.generating.rendering.PdfLineStyle;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.resourcehandling.DocumentResourceMap;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.LocalResourceDictionary;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.ColorSpaceHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfColorSpaceResource;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.FormHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfLocalTemplateManager;
import com.ixleza.pdfdoc.generating.shapes.PdfPath;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.generating.templates.TemplateKind;
import com.ixleza.pdfdoc.geometry.PathSegment;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;
import com.ixleza.pdfdoc.internals.KidsList;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.DisplayListRecorder;
import com.ixleza.pdfdoc.midlevel.GraphicsState;
import com.ixleza.pdfdoc.midlevel.MLPdfColorSpaceName;
import com.ixleza.pdfdoc.midlevel.MLPdfForm;
import com.ixleza.pdfdoc.midlevel.MLSoundEncodingFormat;
import com.ixleza.pdfdoc.midlevel.PageRenderer;
import com.ixleza.pdfdoc.midlevel.PdfCharacters;
import com.ixleza.pdfdoc.midlevel.SoundObject;
import com.ixleza.pdfdoc.midlevel.TextContentWriter;
import com.ixleza.validation.BaseProblem;
import com.ixleza.validation.ProblemList;

public class PdfGenerationTest {

    // colours
    @Test
    public void colorFactoryMakesChannelColorsInTheirDeviceSpaces() {
        // fromCmyk takes the channels in c, m, y, k order and getChannels returns them in that
        // order. The overload with a resource name keeps the same values.
        PdfCmykColor cmyk = PdfColorFactory.fromCmyk(0.1, 0.2, 0.3, 0.4);
        assertEquals(0.2, cmyk.getM(), 0);
        assertEquals(0.3, cmyk.getY(), 0);
        assertArrayEquals(new double[] { 0.1, 0.2, 0.3, 0.4 }, ((ChannelColor) cmyk).getChannels(), 0);
        assertEquals(0.3, PdfColorFactory.fromCmyk(0.1, 0.2, 0.3, 0.4, "CS0").getY(), 0);

        // AWT components are divided by 255 to reach the 0..1 range, so (255, 51, 0) becomes 1,
        // 0.2 and 0. The tolerance covers that division.
        PdfRgbColor rgb = PdfColorFactory.fromColor(new Color(255, 51, 0));
        assertArrayEquals(new double[] { 1, 0.2, 0 }, ((ChannelColor) rgb).getChannels(), 1e-9);
        assertEquals(ColorSpaceType.DEVICE_RGB, ((ChannelColor) rgb).getColorSpace());
        assertTrue(((ChannelColor) rgb).isDeviceColorSpace());

        // copyOf makes an independent object: setting the copy to 0.25 leaves the original at 0.5.
        // The colour space resource name travels with the copy.
        PdfGrayColor gray = PdfColorFactory.fromGray(0.5, "CalGray1");
        PdfGrayColor copy = (PdfGrayColor) PdfColorFactory.copyOf(gray);
        assertNotSame(gray, copy);
        copy.setGray(0.25);
        assertEquals(0.5, gray.getGray(), 0);
        assertEquals("CalGray1", copy.getColorSpaceResourceName());
        // A channel outside 0..1, here green at 1.5, is refused when the colour is made.
        try {
            PdfColorFactory.fromRgb(0, 1.5, 0);
            fail("a channel above 1 is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    // paths
    @Test
    public void pathSegmentsBecomePathOperationsWithCubicCurves() {
        // The curve segment has one control point, (3, 3), so it is quadratic. appendToPdfPath
        // writes one operation per segment and raises it to a cubic.
        List<PathSegment> segments = Arrays.asList(PathSegment.moveTo(0, 0),
                PathSegment.curveTo(new PdfPoint(3, 3), new PdfPoint(6, 0)), PathSegment.lineTo(6, -3),
                PathSegment.close());
        List<PdfPathOperation> ops = PathSegment.appendToPdfPath(new PdfPath(), segments).getPathOperations();
        assertEquals(4, ops.size());
        assertEquals(PdfPathOperation.moveTo(0, 0), ops.get(0));
        // Each cubic control lies two thirds of the way from an end toward the quadratic control:
        // (0,0) toward (3,3) gives (2,2), and (6,0) toward (3,3) gives (4,2).
        assertEquals(PdfPathOperation.curveTo(new PdfPoint(2, 2), new PdfPoint(4, 2), new PdfPoint(6, 0)), ops.get(1));
        assertEquals(new PdfPoint(6, -3), ops.get(2).getDestinationPoint());
        assertEquals(PathAction.CLOSE, ops.get(3).getAction());

        // After concat the scale acts before the translation: (3,3) goes to (3*2+10, 3*2+20) =
        // (16,26) and (6,0) goes to (22,20).
        PdfTransform shift = PdfTransform.translate(10, 20);
        shift.concat(PdfTransform.scale(2, 2));
        assertEquals(PathSegment.curveTo(new PdfPoint(16, 26), new PdfPoint(22, 20)),
                segments.get(1).transform(shift));
        // The inverse undoes both steps and takes (22,20) back to the curve's end, (6,0).
        PdfPoint back = shift.getInverse().transform(new PdfPoint(22, 20));
        assertEquals(6, back.getX(), 1e-9);
        assertEquals(0, back.getY(), 1e-9);
    }

    @Test
    public void lineStyleKeepsItsRules() {
        // A width-only style takes everything else from getDefault: its cap style, a miter limit
        // of 10 and an empty dash. It therefore equals the default copied with width 2.5.
        PdfLineStyle style = new PdfLineStyle(2.5);
        assertEquals(PdfLineStyle.getDefault().getCapStyle(), style.getCapStyle());
        assertEquals(10, style.getMiterLimit(), 0);
        assertEquals(0, style.getDashPattern().length);
        assertEquals(new PdfLineStyle(PdfLineStyle.getDefault(), 2.5), style);
        // A dash pattern of three numbers is refused, and so is a negative width.
        try {
            style.setDashPattern(new double[] { 1, 2, 3 });
            fail("a dash pattern has at most two numbers");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new PdfLineStyle(-1);
            fail("a negative width is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void equalLineStylesHashAlike() {
        // The two styles hold separate but equal dash arrays. The set finds the second only if
        // equals and hashCode compare array contents.
        PdfLineStyle style = new PdfLineStyle(2.5);
        style.setDashPattern(new double[] { 3, 1 });
        PdfLineStyle same = new PdfLineStyle(2.5);
        same.setDashPattern(new double[] { 3, 1 });
        assertTrue(new HashSet<PdfLineStyle>(Collections.singleton(style)).contains(same));
    }

    @Test
    public void equalPathSegmentsHashAlike() {
        // Two lineTo segments built separately from the same coordinates must be equal and hash
        // alike.
        assertTrue(new HashSet<PathSegment>(Collections.singleton(PathSegment.lineTo(6, -3)))
                .contains(PathSegment.lineTo(6, -3)));
    }

    // templates
    @Test
    public void templateBecomesAFormXObjectOnceWithItsTransparencyGroup() {
        // The template is registered once under "logo" in the document-wide resources. The
        // page-level manager turns it into a form XObject on first use.
        GlobalResources resources = new GlobalResources();
        DrawingTemplate template = new DrawingTemplate(new PdfBounds(10, 20, 100, 50));
        template.setTransformationMatrix(PdfTransform.scale(2, 2));
        template.setKind(EnumSet.of(TemplateKind.TRANSPARENCY));
        template.setTransparencyIsKnockout(true);
        template.setColorSpace(ColorSpaceType.DEVICE_CMYK);
        resources.getTemplates().add("logo", template);

        LocalResourceDictionary<FormHolder> xObjects = new LocalResourceDictionary<FormHolder>(
                new DocumentResourceMap(), Collections.<String>emptySet());
        PdfLocalTemplateManager page = new PdfLocalTemplateManager(xObjects);
        // A second request for "logo" returns the same local name and still leaves one entry, so
        // the form is built once. The global template's form holder shares that same MLPdfForm.
        String name = page.localResourceNameForGlobalResource("logo", resources);
        assertEquals(name, page.localResourceNameForGlobalResource("logo", resources));
        assertEquals(1, xObjects.getEntries().size());
        MLPdfForm form = xObjects.getEntries().get(name).getForm();
        assertSame(form, resources.getTemplates().get("logo").getFormHolder().getForm());
        assertEquals(new Rectangle2D.Float(10, 20, 100, 50), form.getBBox());
        assertArrayEquals(new double[] { 2, 0, 0, 2, 0, 0 }, form.getMatrix(), 0);
        assertTrue(form.getResources().getProcSet().getImageC());
        assertTrue(form.getGroup().getK());
        assertFalse(form.getGroup().getI());
        assertEquals(MLPdfColorSpaceName.DEVICE_CMYK, form.getGroup().getCS());

        // For an ICC-based template, the group's colour space is the registered holder's own list
        // object, found through setICCResourceName.
        KidsList<Object> icc = new KidsList<Object>();
        icc.add(ColorSpaceType.ICC_BASED);
        resources.getColorSpaces().add("icc", new PdfColorSpaceResource(new ColorSpaceHolder(icc)));
        template.setColorSpace(ColorSpaceType.ICC_BASED);
        template.setICCResourceName("icc");
        assertSame(icc, PdfLocalTemplateManager.pdfFormFromResource(resources, resources.getTemplates().get("logo"))
                .getGroup().getCS());
        // With no kind flags the form has no transparency group.
        template.setKind(EnumSet.noneOf(TemplateKind.class));
        assertNull(PdfLocalTemplateManager.pdfFormFromResource(resources, resources.getTemplates().get("logo"))
                .getGroup());
    }

    // sound from a WAV file
    private static byte[] wav(int format, int channels, int rate, int bits, byte[] samples, int riffLength) {
        // Writes a 56-byte little-endian header before the samples. It holds RIFF id and size (8),
        // WAVE plus a 4-byte JUNK chunk (16), the fmt chunk with its 16-byte body (24) and the
        // data chunk header (8).
        ByteBuffer b = ByteBuffer.allocate(56 + samples.length).order(ByteOrder.LITTLE_ENDIAN);
        // A negative riffLength writes the true size: the file less its first 8 bytes, so 56 + n -
        // 8 = 48 + n. Any other value is written as given.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(riffLength < 0 ? 48 + samples.length : riffLength);
        b.put("WAVEJUNK".getBytes(StandardCharsets.US_ASCII)).putInt(4).putInt(0);
        // Byte rate and block align are derived. For 2 channels of 16 bits at 11025 Hz they are
        // 44100 bytes per second and 4 bytes per frame.
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) format)
                .putShort((short) channels).putInt(rate).putInt(rate * channels * bits / 8)
                .putShort((short) (channels * bits / 8)).putShort((short) bits);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.length).put(samples);
        return b.array();
    }

    private static byte[] samples(ImageInputStream in) throws Exception {
        // Relies on length() being known, as it is for a ByteArrayImageInputStream.
        byte[] data = new byte[(int) in.length()];
        in.readFully(data);
        return data;
    }

    @Test
    public void wavSamplesBecomeASoundObject() throws Exception {
        // The eight bytes are two 16-bit stereo frames. Rate, channels, bits and format tag 1
        // reach the SoundObject as R, C, B and E = RAW, and converting back returns the same
        // bytes.
        byte[] samples = { 1, 2, 3, 4, 5, 6, 7, 8 };
        Sound sound = Sound.fromWavReader(new AtalaWavReader(
                new ByteArrayImageInputStream(wav(1, 2, 11025, 16, samples, -1))));
        SoundObject object = sound.toMLPdfSoundStream();
        assertEquals(11025, object.getR(), 0);
        assertEquals(2, object.getC());
        assertEquals(16, object.getB());
        assertEquals(MLSoundEncodingFormat.RAW, object.getE());
        assertArrayEquals(samples, samples(Sound.fromMLPdfSoundStream(object).getDataStream()));

        // Format tag 7 gives MU_LAW. fromWavReader returns null for 16-bit mono at 44100 Hz and
        // for format tag 2.
        SoundObject muLaw = Sound.fromWavReader(new AtalaWavReader(
                new ByteArrayImageInputStream(wav(7, 1, 8000, 8, samples, -1)))).toMLPdfSoundStream();
        assertEquals(MLSoundEncodingFormat.MU_LAW, muLaw.getE());
        assertEquals(1, muLaw.getC());
        assertNull(Sound.fromWavReader(new AtalaWavReader(
                new ByteArrayImageInputStream(wav(1, 1, 44100, 16, samples, -1)))));
        assertNull(Sound.fromWavReader(new AtalaWavReader(
                new ByteArrayImageInputStream(wav(2, 1, 8000, 8, samples, -1)))));
        try {
            // The reader checks the RIFF size in its constructor: 99 is not 48 + 8 = 56, so it
            // throws.
            new AtalaWavReader(new ByteArrayImageInputStream(wav(1, 1, 8000, 8, samples, 99)));
            fail("a RIFF length that is not the file's is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void soundValidationReportsAndRepairsItsProblems() {
        Sound sound = new Sound();
        // A sampling rate of 0 together with two channels yields exactly two problems.
        sound.setSamplingRate(0);
        sound.setChannels(2);
        ProblemList problems = new ProblemList();
        sound.validate(problems, sound.makeRepairContext(null));
        assertEquals(2, problems.size());
        // Accepting every repair empties the list and sets the rate to 22050. A second validation
        // then finds nothing.
        problems.repair((BaseProblem problem) -> true);
        assertTrue(problems.isEmpty());
        assertEquals(22050, sound.getSamplingRate(), 0);
        ProblemList again = new ProblemList();
        sound.validate(again, sound.makeRepairContext(null));
        assertTrue(again.isEmpty());
    }

    // text appearance strings. AppearanceRenderer's charset and marker names are blank, so its own
    // conversion stops there; the writer it fills and the reader it runs are what works.
    @Test
    public void textAppearanceOperatorsReadBackIntoTheGraphicsState() throws Exception {
        TextContentWriter writer = new TextContentWriter();
        // Calls are buffered in order and written by internalToStream, one operator per line.
        writer.beginText();
        writer.setCharSpacing(0.5);
        writer.setTextHorizontalScalePercentage(90);
        writer.setStrokeColor(PdfColorFactory.fromRgb(1, 0, 0));
        writer.setColor(PdfColorFactory.fromCmyk(0, 0, 0, 1));
        // Font sizes keep five decimals, so 12.1234567 is written as 12.12346. The RGB stroke uses
        // RG, the CMYK fill uses k, and translate(2, 3) becomes the full Tm matrix.
        writer.setFont("Helv", 12.1234567);
        writer.transform(PdfTransform.translate(2, 3));
        writer.endText();
        // Cour is set only between q and Q, so the state read back still carries Helv.
        writer.gSave();
        writer.setFont("Cour", 9);
        writer.gRestore();
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        writer.internalToStream(out);
        byte[] da = out.toArray();
        assertEquals("BT\n0.5 Tc\n90 Tz\n1 0 0 RG\n0 0 0 1 k\n/Helv 12.12346 Tf\n1 0 0 1 2 3 Tm\nET\nq\n/Cour 9 Tf\nQ\n",
                new String(da, StandardCharsets.ISO_8859_1));

        ImageInputStream in = new ByteArrayImageInputStream(da);
        PageRenderer renderer = new PageRenderer(null, null, in, new PdfCharacters(in));
        renderer.run();
        DisplayListRecorder recorder = new DisplayListRecorder();
        // Replaying the display list into a recorder exposes the graphics state left when the
        // stream ends.
        renderer.getGraphics().getDisplayList().rip(recorder);
        GraphicsState state = recorder.getGS().getCurrent();
        assertEquals("Helv", state.getFontName());
        assertEquals(12.12346, state.getFontSize(), 0);
        assertEquals(0.5, state.getCharSpacing(), 0);
        assertEquals(90, state.getHorizontalScaling(), 0);
        assertArrayEquals(new double[] { 0, 0, 0, 1 }, state.getFillColor(), 0);
        assertArrayEquals(new double[] { 1, 0, 0 }, state.getStrokeColor(), 0);
        // Matrix element 5 is the vertical offset, 3 from the Tm operator.
        assertEquals(3, state.getTextMatrix().getMatrix()[5], 0);
    }
}
