package com.ixleza.pdfdoc.generating.rendering;

import java.io.Serializable;
import java.util.Arrays;

/**
 * <p>
 * Describes the attributes of a PDF line.
 * </p>
 */
public class PdfLineStyle implements Serializable {

	private static final long serialVersionUID = 1L;

	private double width;

	private PdfLineCapStyle capStyle;

	private PdfLineJoinStyle joinStyle;

	private double miterLimit;

	private double[] dashPattern;

	private int dashPhase;

	private static PdfLineStyle defaultStyle;

	/**
	 * Defines a line style based on specific parameters
	 * 
	 * @param width
	 *            the line width, must not be negative
	 * @param capStyle
	 *            The way open ends are drawn
	 * @param joinStyle
	 *            The way corners are drawn
	 * @param miterLimit
	 *            the miter limit
	 * @param dashPattern
	 *            on & off intervals, null means empty
	 * @param dashPhase
	 *            number of subunit in dash pattern to skip before applying
	 *            pattern
	 * @category Constructor
	 */
	public PdfLineStyle(final double width, final PdfLineCapStyle capStyle,
			final PdfLineJoinStyle joinStyle, final double miterLimit,
			double[] dashPattern, final int dashPhase) {
		super();
		if (width < 0) {
			throw new IllegalArgumentException(
					PdfLineStyle.stringTable[1]);
		}
		this.setWidth(width);
		if (dashPattern == null) {
			dashPattern = new double[0];
		}
		this.setCapStyle(capStyle);
		this.setJoinStyle(joinStyle);
		this.setMiterLimit(miterLimit);
		this.setDashPattern(Arrays.copyOf(dashPattern, dashPattern.length));
		this.setDashPhase(dashPhase);
	}

	/**
	 * Defines a line style as identical to another
	 * 
	 * @param value
	 *            The style to clone
	 * @category Constructor
	 */
	public PdfLineStyle(final PdfLineStyle value) {
		this(value.getWidth(), value.getCapStyle(), value.getJoinStyle(), value
				.getMiterLimit(), value.getDashPattern(), value.getDashPhase());
	}

	/**
	 * Defines a line style as identical to another, but with a new width
	 * 
	 * @param value
	 *            The style to clone
	 * @param width
	 *            The new width to use
	 * @category Constructor
	 */
	public PdfLineStyle(final PdfLineStyle value, final double width) {
		this(width, value.getCapStyle(), value.getJoinStyle(), value
				.getMiterLimit(), value.getDashPattern(), value.getDashPhase());
	}

	/**
	 * Defines a line style as identical to the default, but with a new width
	 * 
	 * @param width
	 *            The new width to use
	 * @category Constructor
	 */
	public PdfLineStyle(final double width) {
		this(PdfLineStyle.getDefault(), width);
	}

	/**
	 * The width of the line
	 */
	public final double getWidth() {
		return this.width;
	}

	public final void setWidth(final double width) {
		if (width < 0) {
			throw new IllegalArgumentException(
					PdfLineStyle.stringTable[2]);
		}
		this.width = width;

	}

	/**
	 * Defines the style of the ends of the line.
	 */
	public final PdfLineCapStyle getCapStyle() {
		return this.capStyle;
	}

	public final void setCapStyle(final PdfLineCapStyle value) {
		this.capStyle = value;
	}

	/**
	 * Defines the style used at the joins/corners
	 */
	public final PdfLineJoinStyle getJoinStyle() {
		return this.joinStyle;
	}

	public final void setJoinStyle(final PdfLineJoinStyle value) {
		this.joinStyle = value;
	}

	/**
	 * The miter limit used at mitered joins
	 */
	public final double getMiterLimit() {
		return this.miterLimit;
	}

	public final void setMiterLimit(final double value) {
		this.miterLimit = value;
	}

	/**
	 * The pattern of 'ON' and 'OFF' (unit size) that should be applied
	 */
	public final double[] getDashPattern() {
		return this.dashPattern;
	}

	public final void setDashPattern(final double[] value) {

		if (value.length > 2) {
			throw new IllegalArgumentException(
					PdfLineStyle.stringTable[5] + value.length
							+ PdfLineStyle.stringTable[4]);
		}
		if (value.length == 0) {
			this.dashPattern = value;
			return;
		}
		if (value[0] < 0 || (value.length > 1 && value[1] < 0)) {
			throw new IllegalArgumentException(
					PdfLineStyle.stringTable[3]);
		}
		this.dashPattern = value;

	}

	/**
	 * The number of units at the start of the line to skip before the
	 * <code>dashPattern</code> starts; needs to be non-negative.
	 */
	public final int getDashPhase() {
		return this.dashPhase;
	}

	public final void setDashPhase(final int value) {
		if (value < 0) {
			throw new IllegalArgumentException(
					PdfLineStyle.stringTable[0]);
		}
		this.dashPhase = value;

	}

	/**
	 * Compares this Line Style with another object for equality
	 * 
	 * @param obj
	 *            The object to compare with
	 * @return True if the other object is a LineStyle that is identical in all
	 *         parameters, false otherwise.
	 */
	@Override
	public boolean equals(final Object obj) {
		final PdfLineStyle other = ((obj instanceof PdfLineStyle) ? (PdfLineStyle) obj
				: null);
		if (other == null) {
			return false;
		}
		if (other.getCapStyle() != this.getCapStyle()) {
			return false;
		}
		if (other.getDashPattern().length != this.getDashPattern().length) {
			return false;

		}
		for (int i = 0; i < this.getDashPattern().length; i++) {
			if (other.getDashPattern()[i] != this.getDashPattern()[i]) {
				return false;
			}
		}
		if (other.getDashPhase() != this.getDashPhase()) {
			return false;
		}
		if (other.getJoinStyle() != this.getJoinStyle()) {
			return false;
		}
		if (other.getMiterLimit() != this.getMiterLimit()) {
			return false;
		}
		if (other.getWidth() != this.getWidth()) {
			return false;
		}

		return true;
	}

	/**
	 * Provides the hashcode of the object.
	 * 
	 * @return The hash code value
	 */
	@Override
	public int hashCode() {
		return Arrays.deepHashCode(new Object[] { this.getWidth(), this.getCapStyle(), this.getJoinStyle(),
				this.getMiterLimit(), this.getDashPattern(), this.getDashPhase() });
	}

	public static PdfLineStyle getDefault() {
		return new PdfLineStyle(PdfLineStyle.defaultStyle);
	}

	private static final String[] stringTable;

	static {
		{
			final String[] strings = new String[6];
			String[] current = strings;
			int currentId = 0;
			String input = "";
			int decodeKey = -1;
			decoding: while (true) {
				decodeKey++;
				final char[] letters = input.toCharArray();
				for (int i = 0, n = letters.length; i < n; i++) {
					switch (i % 5) {
					case 0:
						letters[i] = (char) (letters[i] ^ 46);
						break;
					case 1:
						letters[i] = (char) (letters[i] ^ 91);
						break;
					case 2:
						letters[i] = (char) (letters[i] ^ 98);
						break;
					case 3:
						letters[i] = (char) (letters[i] ^ 97);
						break;
					default:
						letters[i] = (char) (letters[i] ^ 41);
						break;
					}
				}
				final String decoded = new String(letters).intern();
				switch (decodeKey) {
				case 0:
					current[currentId] = decoded;
					current = strings;
					currentId = 1;
					input = "";
					continue;
				case 1:
					current[currentId] = decoded;
					current = strings;
					currentId = 2;
					input = "";
					continue;
				case 2:
					current[currentId] = decoded;
					current = strings;
					currentId = 3;
					input = "";
					continue;
				case 3:
					current[currentId] = decoded;
					current = strings;
					currentId = 4;
					input = "";
					continue;
				case 4:
					current[currentId] = decoded;
					current = strings;
					currentId = 5;
					input = "";
					continue;

				case 5:
					current[currentId] = decoded;
					stringTable = strings;
					// The default style is 1 wide, butt cap style, mitered
					// join style, miter limit 10 and a solid pattern;
					// created only after all strings are decoded
					PdfLineStyle.defaultStyle = new PdfLineStyle(1,
							PdfLineCapStyle.BUTT, PdfLineJoinStyle.MITERED, 10,
							null, 0);
					break decoding;

				default:
					current[currentId] = decoded;
					current = strings;
					currentId = 0;
					input = "";
					continue;
				}
			}
		}
	}
}
