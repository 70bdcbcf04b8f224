package com.ixleza.pdfdoc.generating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ixleza.pdfdoc.generating.color.ChannelColor;
import com.ixleza.pdfdoc.generating.color.PdfCmykColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.color.PdfGrayColor;
import com.ixleza.pdfdoc.generating.color.PdfRgbColor;
import com.ixleza.pdfdoc.generating.rendering.PathAction;
import com.ixleza.pdfdoc.generating.rendering.PdfLineStyle;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.shapes.PdfPath;
import com.ixleza.pdfdoc.geometry.PathSegment;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;

public class PdfGenerationTest {

    // job 1: colours
    @Test
    public void colorFactoryMakesChannelColorsInTheirDeviceSpaces() {
        PdfCmykColor cmyk = PdfColorFactory.fromCmyk(0.1, 0.2, 0.3, 0.4);
        assertEquals(0.2, cmyk.getM(), 0);
        assertEquals(0.3, cmyk.getY(), 0);
        assertArrayEquals(new double[] { 0.1, 0.2, 0.3, 0.4 }, ((ChannelColor) cmyk).getChannels(), 0);
        assertEquals(0.3, PdfColorFactory.fromCmyk(0.1, 0.2, 0.3, 0.4, "CS0").getY(), 0);

        PdfRgbColor rgb = PdfColorFactory.fromColor(new Color(255, 51, 0));
        assertArrayEquals(new double[] { 1, 0.2, 0 }, ((ChannelColor) rgb).getChannels(), 1e-9);
        assertEquals(ColorSpaceType.DEVICE_RGB, ((ChannelColor) rgb).getColorSpace());
        assertTrue(((ChannelColor) rgb).isDeviceColorSpace());

        PdfGrayColor gray = PdfColorFactory.fromGray(0.5, "CalGray1");
        PdfGrayColor copy = (PdfGrayColor) PdfColorFactory.copyOf(gray);
        assertNotSame(gray, copy);
        copy.setGray(0.25);
        assertEquals(0.5, gray.getGray(), 0);
        assertEquals("CalGray1", copy.getColorSpaceResourceName());
        try {
            PdfColorFactory.fromRgb(0, 1.5, 0);
            fail("a channel above 1 is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    // job 2: paths
    @Test
    public void pathSegmentsBecomePathOperationsWithCubicCurves() {
        List<PathSegment> segments = Arrays.asList(PathSegment.moveTo(0, 0),
                PathSegment.curveTo(new PdfPoint(3, 3), new PdfPoint(6, 0)), PathSegment.lineTo(6, -3),
                PathSegment.close());
        List<PdfPathOperation> ops = PathSegment.appendToPdfPath(new PdfPath(), segments).getPathOperations();
        assertEquals(4, ops.size());
        assertEquals(PdfPathOperation.moveTo(0, 0), ops.get(0));
        assertEquals(PdfPathOperation.curveTo(new PdfPoint(2, 2), new PdfPoint(4, 2), new PdfPoint(6, 0)), ops.get(1));
        assertEquals(new PdfPoint(6, -3), ops.get(2).getDestinationPoint());
        assertEquals(PathAction.CLOSE, ops.get(3).getAction());

        PdfTransform shift = PdfTransform.translate(10, 20);
        shift.concat(PdfTransform.scale(2, 2));
        assertEquals(PathSegment.curveTo(new PdfPoint(16, 26), new PdfPoint(22, 20)),
                segments.get(1).transform(shift));
        PdfPoint back = shift.getInverse().transform(new PdfPoint(22, 20));
        assertEquals(6, back.getX(), 1e-9);
        assertEquals(0, back.getY(), 1e-9);
    }

    @Test
    public void lineStyleKeepsItsRules() {
        PdfLineStyle style = new PdfLineStyle(2.5);
        assertEquals(PdfLineStyle.getDefault().getCapStyle(), style.getCapStyle());
        assertEquals(10, style.getMiterLimit(), 0);
        assertEquals(0, style.getDashPattern().length);
        assertEquals(new PdfLineStyle(PdfLineStyle.getDefault(), 2.5), style);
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
}
