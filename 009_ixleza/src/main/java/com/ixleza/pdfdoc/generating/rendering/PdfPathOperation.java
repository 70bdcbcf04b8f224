package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A single operation on a path.
 */
public class PdfPathOperation implements Serializable {

	private static final long serialVersionUID = 1L;
	private ArrayList<PdfPoint> points;
	private PathAction action;

	private PdfPathOperation(final PathAction action,
			final PdfPoint... points) {
		super();
		this.action = action;
		this.points = new ArrayList<PdfPoint>(points.length);
		for (final PdfPoint point : points) {
			this.points.add(point);
		}
	}

	/**
	 * The points of this operation: three for a curve, one for a move or a
	 * line, none for a close
	 */
	public final List<PdfPoint> getPoints() {
		return this.points;
	}

	/**
	 * The kind of this operation
	 */
	public final PathAction getAction() {
		return this.action;
	}

	/**
	 * The end point of this operation
	 */
	public final PdfPoint getDestinationPoint() {
		if (this.action == PathAction.CURVE) {
			return this.points.get(2);
		} else {
			return this.points.get(0);
		}
	}

	/**
	 * Creates a MoveTo action.
	 * 
	 * @param endPoint
	 *            destination of move
	 * @return the new operation
	 */

	public static PdfPathOperation moveTo(final PdfPoint endPoint) {
		return new PdfPathOperation(PathAction.MOVE, new PdfPoint(endPoint));
	}

	/**
	 * Shortcut function for creating a MoveTo action.
	 * 
	 * @param x
	 * @param y
	 * @return the new operation
	 */
	public static PdfPathOperation moveTo(final double x, final double y) {
		return new PdfPathOperation(PathAction.MOVE, new PdfPoint(x, y));
	}

	public static PdfPathOperation lineTo(final PdfPoint endPoint) {
		return new PdfPathOperation(PathAction.LINE, new PdfPoint(endPoint));
	}

	/**
	 * Shortcut for creating a new LineTo action.
	 * 
	 * @param x
	 * @param y
	 * @return the new operation
	 */
	public static PdfPathOperation lineTo(final double x, final double y) {
		return new PdfPathOperation(PathAction.LINE, new PdfPoint(x, y));
	}

	public static PdfPathOperation close() {
		return new PdfPathOperation(PathAction.CLOSE);
	}

	public static PdfPathOperation curveTo(final PdfPoint controlPoint1,
			final PdfPoint controlPoint2, final PdfPoint endPoint) {
		return new PdfPathOperation(PathAction.CURVE, new PdfPoint(controlPoint1),
				new PdfPoint(controlPoint2), new PdfPoint(endPoint));
	}

	/**
	 * Converts this operation to text
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(PdfPathOperation.stringTable);
		for (final PdfPoint point : this.points) {
			sb.append(point.toString());
		}
		sb.append(this.action.name());
		return sb.toString();
	}

	/**
	 * Does equality test
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof PdfPathOperation)) {
			return false;
		}
		final PdfPathOperation ppo = (PdfPathOperation) o;
		if (this.action != ppo.action) {
			return false;
		}
		if (this.points.size() != ppo.points.size()) {
			return false;
		}
		for (int i = 0; i < this.points.size(); i++) {
			if (!this.points.get(i).equals(ppo.points.get(i))) {
				return false;
			}
		}
		return true;

	}

	private static final String stringTable;

		static {
			{
				final char[] letters = "".toCharArray();

				// decode
				for (int i = 0, n = letters.length; i < n; i++) {
					switch (i % 5) {
					case 0:
						letters[i] = (char) (letters[i] ^ 6);
						break;
					case 1:
						letters[i] = (char) (letters[i] ^ 40);
						break;
					case 2:
						letters[i] = (char) (letters[i] ^ 56);
						break;
					case 3:
						letters[i] = (char) (letters[i] ^ 83);
						break;
					default:
						letters[i] = (char) (letters[i] ^ 125);
						break;
					}
				}
				stringTable = new String(letters).intern();
			}
		}
}
