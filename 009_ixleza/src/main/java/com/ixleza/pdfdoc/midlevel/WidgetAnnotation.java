package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Represents a Widget PDF Annotation.
 * 
 */
@AtalaInternal
public class WidgetAnnotation extends MarkupAnnotation {

	private static final String[] STRINGS;

	static {
		// The strings are stored XOR-encoded with a repeating five-value key.
		int[] key = { 56, 39, 56, 7, 22 };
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

	public WidgetAnnotation() {
		setAnnotSubType(AnnotationSubType.WIDGET);
		setH(HighlightMode.I);
	}

	@Override
	protected boolean initializePropertyFromRealizedObject(PdfDocument reader,
			String name, PropertyAccessor annotationProperty,
			PdfPropertyInfo propertyAttribute, Object realizedParent) {
		Class myType = getClass();
		if (name.equals(STRINGS[3])) {
			// the value may be given either as a string or as a stream
			return PdfObjectSerializer.setStringOrStreamProperty(
					PropertyAccessor.fromName(myType, STRINGS[2]),
					PropertyAccessor.fromName(myType, STRINGS[1]), this,
					realizedParent);
		} else {
			return super.initializePropertyFromRealizedObject(reader, name,
					annotationProperty, propertyAttribute, realizedParent);
		}
	}

	@Override
	protected boolean writeCustomProperty(String name, Object value,
			PdfPropertyInfo pi, HashMap<String, PdfPropertyValue> customProperties,
			ObjectEntry entry, PdfDocumentWriter writer) throws IOException {
		if (name.equals(STRINGS[0])) {
			// null values allowed, we just won't write them out
			if (this.getRV() == null && this.getRVStream() == null) {
				return false;
			}
			PdfObjectSerializer.writeName(name, entry, writer);
			if (getRVStream() != null) {
				writer.getReference(this.getRVStream());
			}
			Object val = this.getRV();
			if (val == null) {
				val = this.getRVStream();
			}
			PdfObjectSerializer.writeObject(val, entry, writer, pi);
			return true;
		} else {
			return super.writeCustomProperty(name, value, pi, customProperties,
					entry, writer);
		}
	}

	private AppearanceCharacteristics appearanceCharacteristics;

	@PdfProperty(flags = 4)
	public final AppearanceCharacteristics getMK() {
		return appearanceCharacteristics;
	}

	public final void setMK(AppearanceCharacteristics value) {
		appearanceCharacteristics = value;
	}

	private FieldType fieldType;

	@PdfProperty(flags = 40)
	public final FieldType getFT() {
		return fieldType;
	}

	public final void setFT(FieldType value) {
		fieldType = value;
	}

	/**
	 * Highlighting mode to use.
	 */
	@PdfProperty(flags = 12)
	public final HighlightMode getH() {
		return highlightMode;
	}

	public final void setH(HighlightMode value) {
		highlightMode = value;
	}

	private HighlightMode highlightMode = HighlightMode.I;

	public static HighlightMode defaultH() {
		return HighlightMode.I;
	}

	/**
	 * If a parent has been realized, this will return it.
	 */
	@Override
	public FieldParent loadParent() {
		return getParent();
	}

	/**
	 * The currently defined parent object.
	 */
	@PdfProperty(flags = 5)
	public final FieldParent getParent() {
		return parent;
	}

	public final void setParent(FieldParent value) {
		parent = value;
	}

	private FieldParent parent;

	/**
	 * The partial name of the field.
	 */
	@PdfProperty(flags = 4)
	public final String getT() {
		return fieldName;
	}

	public final void setT(String value) {
		fieldName = value;
	}

	private String fieldName;

	/**
	 * The alternate (descriptive) name of the field to be used in place of the
	 * field name wherever the field must be identified in the user interface.
	 * 
	 * @apiNote In PDF version 1.3 or higher.
	 */
	@PdfProperty(flags = 4, version = 1.3)
	public final String getTU() {
		return alternateFieldName;
	}

	public final void setTU(String value) {
		alternateFieldName = value;
	}

	private String alternateFieldName;

	/**
	 * A mapping name (relevant for export) to be used when exporting field
	 * values.
	 * 
	 * @apiNote In PDF version 1.3 or higher.
	 */
	@PdfProperty(flags = 4, version = 1.3)
	public final String getTM() {
		return mappingName;
	}

	public final void setTM(String value) {
		mappingName = value;
	}

	private String mappingName;

	/**
	 * The field flags. Flags that are not legal for this field are dropped
	 * when set.
	 */
	@PdfProperty(flags = 548, elementClass = FieldFlag.class)
	public final EnumSet<FieldFlag> getFf() {
		return flags;
	}

	public final void setFf(EnumSet<FieldFlag> value) {
		if (value == null) {
			flags = EnumSet.noneOf(FieldFlag.class);
		} else {
			EnumSet<FieldFlag> vals = EnumSet.copyOf(value);
			vals.removeAll(EnumSet.complementOf(getLegalFlags()));
			flags = vals;
		}
	}

	private EnumSet<FieldFlag> flags = EnumSet.noneOf(FieldFlag.class);

	public static EnumSet<FieldFlag> defaultFf() {
		return EnumSet.noneOf(FieldFlag.class);
	}

	protected EnumSet<FieldFlag> getLegalFlags() {
		return FieldFlag.all();
	}

	/**
	 * The default appearance for the field.
	 */
	@PdfProperty(flags = 36)
	public final String getDA() {
		return defaultAppearance;
	}

	public final void setDA(String value) {
		defaultAppearance = value;
	}

	private String defaultAppearance;

	/**
	 * A default style string.
	 * 
	 * @apiNote In PDF version 1.5 or higher.
	 */
	@PdfProperty(flags = 4, version = 1.5)
	public final String getDS() {
		return defaultStyle;
	}

	public final void setDS(String value) {
		defaultStyle = value;
	}

	private String defaultStyle;

	@PdfProperty(flags = 516)
	public final Quadding getQ() {
		return quadding;
	}

	public final void setQ(Quadding value) {
		quadding = value;
	}

	private Quadding quadding;

	public static Quadding defaultQ() {
		return Quadding.LEFT_JUSTIFIED;
	}

	/**
	 * A rich text string that shall be used to generate the appearance of the
	 * field’s widget annotation.
	 * 
	 * @apiNote In PDF version 1.5 or higher.
	 */
	@PdfProperty(flags = 6, version = 1.5)
	public final String getRV() {
		return richTextValue;
	}

	public final void setRV(String value) {
		richTextValue = value;
		if (value != null && richTextStream != null) {
			richTextStream = null;
		}
	}

	private String richTextValue;

	/**
	 * The stream object for the RV PDF value.
	 */
	public final PdfStream getRVStream() {
		return richTextStream;
	}

	public final void setRVStream(PdfStream value) {
		richTextStream = value;
		if (value != null && richTextValue != null) {
			richTextValue = null;
		}
	}

	private PdfStream richTextStream;

	/**
	 * Builds the full name of this field, using the text fields in this field
	 * and its parents.
	 */
	public String getFieldFullName() {
		return buildFullName(this);
	}

	private static String buildFullName(WidgetAnnotation field) {
		StringBuilder sb = new StringBuilder();
		appendFullName(field, sb);
		return sb.toString();
	}

	private static void appendFullName(WidgetAnnotation field, StringBuilder sb) {
		if (field.getT() != null && field.getT().length() > 0) {
			sb.append(field.getT());
		}
		FieldDictionary parentDict = (FieldDictionary) TypeCaster.as(field.getParent(),
				FieldDictionary.class);
		if (parentDict != null) {
			appendParentName(parentDict, sb);
		}
	}

	private static void appendParentName(FieldDictionary parent,
			StringBuilder sb) {
		if (sb.length() > 0) {
			sb.insert(0, '.');
		}
		if (parent.getT() != null && parent.getT().length() > 0) {
			sb.insert(0, parent.getT());
		}
		FieldDictionary secondParent = (FieldDictionary) TypeCaster.as(
				parent.getParent(), FieldDictionary.class);
		if (secondParent != null) {
			appendParentName(secondParent, sb);
		}
	}
}
