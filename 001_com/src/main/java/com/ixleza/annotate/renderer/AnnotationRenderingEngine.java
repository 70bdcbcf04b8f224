/*
 * Draws one annotation onto a RenderEnvironment. renderAnnotation(data, env) first widens the
 * surface's color space when the annotation's colors need more. It then sets the graphics
 * transform from the annotation's transform, rotation and mirroring, and calls the subclass's
 * renderShadow and renderAnnotation in that order. The protected draw helpers use the _gfx field
 * set there, so they work only during that call, and the saved transform is restored afterwards
 * even if drawing throws.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationBrush;
import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.AnnotationPen;
import com.ixleza.imaging.Color;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

/**
 * The base of the engines that draw an annotation: it makes the environment's color space able to hold the
 * annotation's colors, applies the annotation's transform, rotation and mirroring, and draws the shadow, then the
 * annotation.
 */
public abstract class AnnotationRenderingEngine
{
    protected Graphics2D _gfx;

    public void renderAnnotation(AnnotationData annotation, RenderEnvironment env) throws IOException
    {
        // Keeps the highest-ranked type among the annotation's colors, starting from bilevel; e.g.
        // gray and 3-byte BGR give BGR. The surface is converted only when it ranks lower, so a
        // color surface is never reduced to gray.
        int needed = BufferedImage.TYPE_BYTE_BINARY;
        for (int type : getAnnotationClrs())
        {
            if (rank(type) > rank(needed))
                needed = type;
        }
        if (rank(env.getRenderColorSpace()) < rank(needed))
            env.setRenderColorSpace(needed);
        _gfx = env.getGraphics();
        AffineTransform saved = _gfx.getTransform();
        Rectangle2D.Double bounds = annotation.getBounds();
        // The calls compose so that points are mirrored about the bounds centre first, then
        // rotated about that centre, then put through the annotation's transform.
        _gfx.transform(annotation.getTransform());
        _gfx.rotate(Math.toRadians(annotation.getRotation()), bounds.getCenterX(), bounds.getCenterY());
        _gfx.translate(bounds.getCenterX(), bounds.getCenterY());
        _gfx.scale(annotation.isMirroredHorizontally() ? -1 : 1, annotation.isMirroredVertically() ? -1 : 1);
        _gfx.translate(-bounds.getCenterX(), -bounds.getCenterY());
        try
        {
            renderShadow();
            renderAnnotation();
        }
        finally
        {
            _gfx.setTransform(saved);
        }
    }

    protected abstract void renderShadow();

    protected abstract void renderAnnotation() throws IOException;

    /**
     * @return for each color the annotation draws with, the BufferedImage type that can hold it
     */
    protected abstract int[] getAnnotationClrs();

    protected void drawFill(Shape shape, AnnotationBrush brush)
    {
        // A null brush or pen means that part is not drawn.
        if (brush == null)
            return;
        _gfx.setColor(getColor(brush.getColor()));
        _gfx.fill(shape);
    }

    protected void drawOutline(Shape shape, AnnotationPen pen)
    {
        if (pen == null)
            return;
        _gfx.setColor(getColor(pen.getColor()));
        _gfx.setStroke(new BasicStroke(pen.getWidth()));
        _gfx.draw(shape);
    }

    protected void drawLine(AnnotationPen pen, Point2D start, Point2D end)
    {
        drawOutline(new Line2D.Double(start, end), pen);
    }

    protected void drawLines(AnnotationPen pen, List<Point2D.Double> points)
    {
        Path2D.Double path = new Path2D.Double();
        for (Point2D.Double point : points)
        {
            // A null current point means the path is still empty, so the first point only moves
            // there and each later point adds a segment.
            if (path.getCurrentPoint() == null)
                path.moveTo(point.x, point.y);
            else
                path.lineTo(point.x, point.y);
        }
        drawOutline(path, pen);
    }

    protected void drawImage(BufferedImage image, int x, int y)
    {
        _gfx.drawImage(image, x, y, null);
    }

    protected java.awt.Color getColor(Color color)
    {
        return new java.awt.Color(color.getR(), color.getG(), color.getB(), color.getA());
    }

    /**
     * @return the BufferedImage type that can hold the color: bilevel for black and white, gray, else color
     */
    protected int getColorIndex(Color color)
    {
        // Unequal components need color; equal ones are gray, and 0 or 255 fits bilevel; e.g.
        // (128,128,128) gives gray and (255,255,255) bilevel. Alpha is not considered.
        if (color.getR() != color.getG() || color.getG() != color.getB())
            return BufferedImage.TYPE_3BYTE_BGR;
        return color.getR() == 0 || color.getR() == 255 ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_GRAY;
    }

    private static int rank(int imageType)
    {
        // Orders image types by how much color they hold: bilevel 0, gray 1, and any other type 2,
        // so unlisted types count as color.
        switch (imageType)
        {
        case BufferedImage.TYPE_BYTE_BINARY:
            return 0;
        case BufferedImage.TYPE_BYTE_GRAY:
        case BufferedImage.TYPE_USHORT_GRAY:
            return 1;
        default:
            return 2;
        }
    }
}
