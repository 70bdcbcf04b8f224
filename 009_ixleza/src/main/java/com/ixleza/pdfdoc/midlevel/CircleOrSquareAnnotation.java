package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;

/**
 * Represents a CIRCLE or SQUARE PDF Annotation.
 * 
 */
@AtalaInternal
public class CircleOrSquareAnnotation extends Annotation {

	private static final String[] STRINGS;

	static {
		// The strings are stored XOR-encoded with a repeating five-value key.
		int[] key = { 12, 93, 35, 94, 71 };
		String[] encoded = { "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int i = 0;
			while (i < chars.length) {
				chars[i] = (char) (chars[i] ^ key[i % 5]);
				i++;
			}
			decoded[n] = new String(chars).intern();
		}
		STRINGS = decoded;
	}

	private boolean drawAsEllipse = false;

	public CircleOrSquareAnnotation() {
		this(new Rectangle2D.Float(0f, 0f, 0f, 0f), false);
	}

	protected CircleOrSquareAnnotation(Rectangle2D.Float rect,
			boolean drawEllipse) {
		setRect(rect);
		setDrawAsEllipse(drawEllipse);
		setUseICArray(true);
	}

	public CircleOrSquareAnnotation(Rectangle2D.Float rect) {
		this(rect, false);
		setUseICArray(true);
	}

	@Override
	protected boolean writeCustomProperty(String name, Object value,
			PdfPropertyInfo pi, HashMap<String, PdfPropertyValue> customProperties,
			ObjectEntry entry, PdfDocumentWriter writer) throws IOException {
		if (name.equals(STRINGS[1])) {
			if( ! getUseICArray()) {
				return PdfObjectSerializer.writeColorOptional(name, ic, entry, writer,
						ic.getAlpha() != 0, pi);
			} else {
				if( icArray == null) {
					return false;
				}
				PdfObjectSerializer.writeName(name, entry, writer);
				PdfObjectSerializer.writeArray(icArray, entry, writer, pi);
				return true;
			}
		} else if (name.equals(STRINGS[0])) {
			if (rectDifference.isEmpty()) {
				return false;
			} else {
				writer.getWriter().print(STRINGS[2]);
				PdfObjectSerializer.rectangleFloatWriter(rectDifference, entry, writer, pi);
				return true;
			}
		}
		return super.writeCustomProperty(name, value, pi, customProperties,
				entry, writer);
	}
	
	@Override
	protected void initializeProperty(PdfDocument reader, String name,
			PropertyAccessor annotationProperty, PdfPropertyInfo propertyAttribute,
			PdfObject pdfObject, boolean pdfObjectIsChildObject,
			PdfDictionary customDictionary, ObjectEntry entry) {
		if( name.equals(STRINGS[3])) {
			Object icvalue = PdfObjectSerializer.fromFilePdfObject(reader, pdfObject, pdfObjectIsChildObject, entry);
			if(icvalue instanceof Object[]) {
				double[] dVal = PdfObjectSerializer.doubleArrayFromArrayOfPdfNumber(icvalue);
				if( dVal != null ) {
					this.icArray = dVal;
					this.setUseICArray(true);
					this.initializedIC = true;
					return;
				}
			}
		}
		super.initializeProperty(reader, name, annotationProperty, propertyAttribute,
				pdfObject, pdfObjectIsChildObject, customDictionary, entry);
	}
	
	
	/**
	 * If this is true, the annotation will be drawn as an ellipse. Otherwise it
	 * will be drawn as a rectangle.
	 * 
	 */
	public final boolean getDrawAsEllipse() {
		return drawAsEllipse;
	}

	/**
	 * If this is true, the annotation will be drawn as an ellipse. Otherwise it
	 * will be drawn as a rectangle.
	 * 
	 */
	public final void setDrawAsEllipse(boolean value) {
		drawAsEllipse = value;
		setAnnotSubType(drawAsEllipse ? AnnotationSubType.CIRCLE
				: AnnotationSubType.SQUARE);
	}

	/**
	 * The color used to specify the interior color used to fill the
	 * annotation’s line endings and border.
	 * 
	 * @apiNote In PDF version 1.4 or higher.
	 */
	@PdfProperty(flags = 6, version = 1.4)
	public final Color getIC() {
		return ic;
	}

	/**
	 * The color used to specify the interior color used to fill the
	 * annotation’s line endings and border.
	 */
	public final void setIC(Color value) {
		ic = value;
		setUseICArray(false);
	}

	private double[] icArray;

	/**
	 * The color used to specify the interior color used to fill the
	 * annotation’s line endings and border, as an array of color components.
	 */
	public final double[] getICArray() {
		return this.icArray;
	}

	/**
	 * The color used to specify the interior color used to fill the
	 * annotation’s line endings and border, as an array of color components.
	 */
	public final void setICArray(double[] value) {
		this.icArray = value;
		this.setUseICArray(true);
	}

	/**
	 * Indicates whether the ICArray or the IC wrapper should be used when
	 * writing the IC property to the PDF
	 */
	private boolean useICArray;
	
	/**
	 * Indicates whether the icArray or the IC wrapper should be used. The
	 * icArray will be used if this is true; otherwise the IC wrapper will be
	 * used. Set by the class when the icArray or IC property is initialized.
	 */
	public final boolean getUseICArray() {
		return this.useICArray;
	}

	
	public final void setUseICArray(boolean val) {
		this.useICArray = val;
	}

	/**
	 * Indicates whether the IC array was initialized from the source PDF.
	 */
	private boolean initializedIC;

	/**
	 * Indicates whether the IC array was initialized from the source PDF.
	 */
	public final boolean getInitializedIC() {
		return this.initializedIC;
	}

	Color ic = new Color(0, true);

	@PdfProperty(flags = 4, version = 1.5)
	public final BorderEffect getBE() {
		return this.borderEffect;
	}
	
	public final void setBE(BorderEffect value) {
		this.borderEffect = value;
	}
	
	private BorderEffect borderEffect = null;

	/**
	 * The inset rectangle for drawing a border effect.
	 */
	@PdfProperty(flags = 6, version = 1.5)
	public final Rectangle2D.Float getRD() {
		return this.rectDifference;
	}
	
	public final void setRD(Rectangle2D.Float value) {
		this.rectDifference = value;
	}
	
	private Rectangle2D.Float rectDifference = new Rectangle2D.Float(0f, 0f, 0f, 0f);

}
