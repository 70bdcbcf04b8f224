/*
 * Holds a four-cornered shape as four float points. It can be built from a rectangle, from four
 * points, or from eight packed values read as x,y pairs in corner order. getBounds reduces the
 * corners to their axis-aligned bounding rectangle. Only the rectangle constructor chooses the
 * corner order; the other constructors keep the order they are given.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

@AtalaInternal
public class Quad {

	Point2D.Float p1, p2, p3, p4;
	private static final String[] messages = decode(new String[] { "", "", "" });

	// XOR-decodes the message table with a repeating five-value key.
	private static String[] decode(String[] encoded) {
		String[] result = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ keyAt(k));
			}
			result[n] = new String(chars).intern();
		}
		return result;
	}

	private static int keyAt(int index) {
		switch (index % 5) {
			case 0:
				return 40;
			case 1:
				return 83;
			case 2:
				return 94;
			case 3:
				return 4;
			default:
				return 79;
		}
	}
	
	/**
	 * Normalizes negative widths or heights, so the corners run min-x/min-y, max-x/min-y,
	 * max-x/max-y, min-x/max-y. For x 10, width -4, y 0 and height 2, this gives x1 6 and x2 10,
	 * so the corners are (6,0), (10,0), (10,2) and (6,2).
	 */
	public Quad(Rectangle2D.Float rect) {
		float y1 = (float) Math.min(rect.getY(), rect.getY()+rect.getHeight());
		float y2 = (float) Math.max(rect.getY(), rect.getY()+rect.getHeight());
		float x1 = (float) Math.min(rect.getX(), rect.getX()+rect.getWidth());
		float x2 = (float) Math.max(rect.getX(), rect.getX()+rect.getWidth());
		p1 = new Point2D.Float(x1, y1);
		p2 = new Point2D.Float(x2, y1);
		p3 = new Point2D.Float(x2, y2);
		p4 = new Point2D.Float(x1, y2);
	}
	
	/**
	 * Clones each point, so later changes to the caller's points do not move this quad.
	 */
	public Quad(Point2D.Float p1, Point2D.Float p2, Point2D.Float p3, Point2D.Float p4) {
		this.p1 = (Point2D.Float) p1.clone();
		this.p2 = (Point2D.Float) p2.clone();
		this.p3 = (Point2D.Float) p3.clone();
		this.p4 = (Point2D.Float) p4.clone();
	}
	
	/**
	 * Needs exactly eight values, read as x1,y1,x2,y2 and so on. Any other length throws.
	 */
	public Quad(float[] coords) {
		if (coords.length != 8)
			throw new IllegalArgumentException(messages[2]);
		p1 = new Point2D.Float(coords[0], coords[1]);
		p2 = new Point2D.Float(coords[2], coords[3]);
		p3 = new Point2D.Float(coords[4], coords[5]);
		p4 = new Point2D.Float(coords[6], coords[7]);
	}

	/**
	 * Same layout as the float form, with each double narrowed to float, which can lose precision.
	 */
	public Quad(double[] coords) {
		if (coords.length != 8)
			throw new IllegalArgumentException(messages[1]);
		p1 = new Point2D.Float((float) coords[0], (float) coords[1]);
		p2 = new Point2D.Float((float) coords[2], (float) coords[3]);
		p3 = new Point2D.Float((float) coords[4], (float) coords[5]);
		p4 = new Point2D.Float((float) coords[6], (float) coords[7]);
	}

	/**
	 * Reads eight values starting at start, and the array may hold more. It throws only when fewer
	 * than eight remain. For length 10 and start 2, it reads indices 2 to 9.
	 */
	public Quad(double[] coords, int start) {
		if (coords.length - start < 8)
			throw new IllegalArgumentException(messages[0]);
		p1 = new Point2D.Float((float) coords[start + 0], (float) coords[start + 1]);
		p2 = new Point2D.Float((float) coords[start + 2], (float) coords[start + 3]);
		p3 = new Point2D.Float((float) coords[start + 4], (float) coords[start + 5]);
		p4 = new Point2D.Float((float) coords[start + 6], (float) coords[start + 7]);
	}

	/**
	 * Takes the min and max on each axis over all four corners, so the result covers the corners
	 * in any order or rotation. The corners (0,0), (4,1), (3,5) and (-1,3) give x -1, y 0, width 5
	 * and height 5.
	 */
	public Rectangle2D.Float getBounds() {
	    float xmin = (float) Math.min(Math.min(p1.getX(), p2.getX()), Math.min(p3.getX(), p4.getX()));
	    float ymin = (float) Math.min(Math.min(p1.getY(), p2.getY()), Math.min(p3.getY(), p4.getY()));
	    float xmax = (float) Math.max(Math.max(p1.getX(), p2.getX()), Math.max(p3.getX(), p4.getX()));
	    float ymax = (float) Math.max(Math.max(p1.getY(), p2.getY()), Math.max(p3.getY(), p4.getY()));
	    return new Rectangle2D.Float(xmin, ymin, xmax - xmin, ymax - ymin);
	}
	
	/**
	 * Getters return, and setters store, the point object itself with no copy, unlike the
	 * four-point constructor, so outside changes to it alter this quad.
	 */
	public final Point2D.Float getP1() {
		return p1;
	}

	public final void setP1(Point2D.Float p1) {
		this.p1 = p1;
	}

	public final Point2D.Float getP2() {
		return p2;
	}

	public final void setP2(Point2D.Float p2) {
		this.p2 = p2;
	}

	public final Point2D.Float getP3() {
		return p3;
	}

	public final void setP3(Point2D.Float p3) {
		this.p3 = p3;
	}

	public final Point2D.Float getP4() {
		return p4;
	}

	public final void setP4(Point2D.Float p4) {
		this.p4 = p4;
	}
	
}
