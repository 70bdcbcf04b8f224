package com.ixleza.pdfdoc.geometry;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.shapes.PdfPath;
import com.ixleza.products.AtalaInternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the smallest discrete bit of information about a vector path.
 * <p>
 * This class represents a vector path segment and provides conversion to PdfPathOperation for generation.
 * For example <i>MoveTo 1,1 LineTo 2,2</i> is two PathSegments representing a line:<br>
 * <blockquote>MoveTo 1,1 <em>Movement from the current point to 1,1</em><br>
 * LineTo 2,2 <em>Create a line from 1,1 to 2,2</em><br></blockquote>
 */
@AtalaInternal
public class PathSegment implements Serializable {
    private static final long serialVersionUID = 1;

    private List<PdfPoint> points;

    public final List<PdfPoint> getPoints() {
        return points;
    }

    private final void setPoints(List<PdfPoint> value) {
        points = value;
    }

    private SegmentAction action;

    public final SegmentAction getAction() {
        return action;
    }

    private final void setAction(SegmentAction value) {
        action = value;
    }

    public PdfPoint getDestinationPoint() {
        if (getAction() == SegmentAction.CURVE)
            return getPoints().get(1);
        if (getAction() == SegmentAction.LINE || getAction() == SegmentAction.MOVE)
            return getPoints().get(0);
        else
            throw new PdfException(messages[4]);
    }

    /**
     * Initializes a new instance of the PathSegment class.
     * <p>
     * Initializes a new instance of the PathSegment class.
     * @param action The operation that defines the PathSegment's purpose.
     * @param points The points that define the segment.
     */
    private PathSegment(SegmentAction action, PdfPoint... points) {
        setAction(action);
        setPoints(new ArrayList<PdfPoint>(points.length));
        for (PdfPoint point : points) {
            getPoints().add(point);
        }
    }

    /**
     * Moves the active point to the coordinates <c>{X,Y}</c>.
     * @param p The point to move the active point to.
     * @return A vector path segment that represents moving the active point to the coordinates <c>{X,Y}</c>.
     */
    public static PathSegment moveTo(PdfPoint p) {
        return new PathSegment(SegmentAction.MOVE, p);
    }

    /**
     * Moves the active point to the coordinates <c>{X,Y}</c>.
     * @param x X coordinate to move the active point to.
     * @param y Y coordinate to move the active point to.
     * @return A vector path segment that represents moving the active point to the coordinates <c>{X,Y}</c>.
     */
    public static PathSegment moveTo(double x, double y) {
        return new PathSegment(SegmentAction.MOVE, new PdfPoint(x, y));
    }

    /**
     * Draws a line from the current point to the coordinates <c>{X,Y}</c>
     * @param p The point to draw the line to.
     * @return A vector path segment that represents drawing a line from the current point to the coordinates <c>{X,Y}</c>
     */
    public static PathSegment lineTo(PdfPoint p) {
        return new PathSegment(SegmentAction.LINE, p);
    }

    /**
     * Draws a line from the current point to the coordinates <c>{X,Y}</c>
     * @param x X coordinate to draw a line to.
     * @param y Y coordinate to draw a line to.
     * @return A vector path segment that represents drawing a line from the current point to the coordinates <c>{X,Y}</c>
     */
    public static PathSegment lineTo(double x, double y) {
        return new PathSegment(SegmentAction.LINE, new PdfPoint(x, y));
    }
    /**
     * Draws a line from the current point to the point where the path was started by using a move point.
     * @return A vector path segment that represents drawing a line from the current point to the point where the path was started by using a move point.
     */
    public static PathSegment close() {
        return new PathSegment(SegmentAction.CLOSE);
    }

    /**
     * Draws a curve from the current point to the end point, using the control point to shape it.
     * @param cp1 The control point.
     * @param cp2 The end point of the curve.
     * @return A vector path segment that represents drawing a curve to the end point.
     */
    public static PathSegment curveTo(PdfPoint cp1, PdfPoint cp2) {
        return new PathSegment(SegmentAction.CURVE, cp1, cp2);
    }

    public String toString() {
        java.lang.StringBuilder sb = new java.lang.StringBuilder();
        sb.append(messages[1]);
        for (PdfPoint p : getPoints())
            sb.append(String.format(messages[2], p.getX(), p.getY()));
        sb.append(getAction());

        return sb.toString();
    }

    public boolean equals(Object obj) {
        PathSegment that = (PathSegment)TypeCaster.as(obj, PathSegment.class);
        if (that == null)
            return false;
        if (that.getAction() != getAction())
            return false;
        if (that.getPoints().size() != getPoints().size())
            return false;
        for (int i = 0; i < getPoints().size(); i++) {
            if (that.getPoints().get(i).getX() != getPoints().get(i).getX() || that.getPoints().get(i).getY() != getPoints().get(i).getY())
                return false;
        }
        return true;
    }

    public int hashCode() {
        return getPoints().hashCode() * 31 + getAction().hashCode();
    }

    private static PdfPoint twoThirdsPoint(PdfPoint p1, PdfPoint p2) {
        PointLerp lerp = PointLerp.lerp(p1.getX(), p1.getY(), p2.getX(), p2.getY(), 2.0 / 3);
        return new PdfPoint(lerp.getX(), lerp.getY());
    }

    public PdfPathOperation toPdfPathOperation(PathSegment previous) {
        switch (getAction()) {
        case MOVE:
            return PdfPathOperation.moveTo(getPoints().get(0));
        case LINE:
            return PdfPathOperation.lineTo(getPoints().get(0));
        case CURVE:
            PdfPoint p1 = twoThirdsPoint(previous.getDestinationPoint(), getPoints().get(0));
            PdfPoint p2 = twoThirdsPoint(getPoints().get(1), getPoints().get(0));
            return PdfPathOperation.curveTo(p1, p2, getPoints().get(1));
        case CLOSE:
            return PdfPathOperation.close();
        default:
            throw new PdfException(messages[0] + getAction().toString());
        }
    }

    public PdfPathOperation toPdfPathOperation(PathSegment previous, PdfTransform transform) {
        switch (getAction()) {
        case MOVE:
            return PdfPathOperation.moveTo(transform.transform(getPoints().get(0)));
        case LINE:
            return PdfPathOperation.lineTo(transform.transform(getPoints().get(0)));
        case CURVE:
            PdfPoint p1 = twoThirdsPoint(previous.getDestinationPoint(), getPoints().get(0));
            PdfPoint p2 = twoThirdsPoint(getPoints().get(1), getPoints().get(0));
            return PdfPathOperation.curveTo(transform.transform(p1), transform.transform(p2), transform.transform(getPoints().get(1)));
        case CLOSE:
            return PdfPathOperation.close();
        default:
            throw new PdfException(messages[3] + getAction().toString());
        }
    }

    public static PdfPath appendToPdfPath(PdfPath path, java.lang.Iterable<PathSegment> segments) {
        PathSegment previous = null;
        for (PathSegment seg : segments) {
            PdfPathOperation op = seg.toPdfPathOperation(previous);
            path.getPathOperations().add(op);
            previous = seg;
        }
        return path;
    }

    public static java.util.ArrayList<PdfPathOperation> appendToPdfPathWithTransform(java.util.ArrayList<PdfPathOperation> path, PdfTransform transform, java.lang.Iterable<PathSegment> segments) {
        PathSegment previous = null;
        for (PathSegment seg : segments) {
            PdfPathOperation op = seg.toPdfPathOperation(previous, transform);
            path.add(op);
            previous = seg;
        }
        return path;
    }

    public PathSegment transform(PdfTransform transform) {
        switch (getAction()) {
        case MOVE:
            return PathSegment.moveTo(transform.transform(getPoints().get(0)));
        case LINE:
            return PathSegment.lineTo(transform.transform(getPoints().get(0)));
        case CURVE:
            return PathSegment.curveTo(transform.transform(getPoints().get(0)), transform.transform(getPoints().get(1)));
        case CLOSE:
            return this;
        default:
            throw new PdfException(messages[5] + getAction().toString());
        }
    }
    private static final String[] messages = new String[6];
    static {
        String[] encoded = { "", "", "", "", "", "" };
        for (int i = 0; i < encoded.length; i++)
            messages[i] = decode(encoded[i]);
    }

    // Reverses the XOR obfuscation applied to the string table.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 31;
                break;
            case 1:
                key = 37;
                break;
            case 2:
                key = 97;
                break;
            case 3:
                key = 100;
                break;
            default:
                key = 93;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
