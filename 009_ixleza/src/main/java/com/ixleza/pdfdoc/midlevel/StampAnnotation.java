package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Represents a Stamp PDF Annotation.
 * 
 */
@AtalaInternal
public class StampAnnotation extends Annotation {

	private static final String EXTRA_STRING;
	private static final String[] STRINGS;

	static {
		// The strings are stored XOR-encoded with a repeating five-value key.
		int[] key = { 125, 59, 117, 66, 9 };
		String[] encoded = { "", "", "", "", "" };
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
		EXTRA_STRING = decoded[0];
		STRINGS = new String[] { decoded[1], decoded[2], decoded[3], decoded[4] };
	}

	public StampAnnotation() {
		this(PdfName2.fromString(STRINGS[2]));
	}

	String name = STRINGS[3];

	public StampAnnotation(PdfName2 name) {

		this.name = name.getName();
		setAnnotSubType(AnnotationSubType.STAMP);
	}

	@Override
	protected boolean hasOptionalValue(String name, Object value,
			PdfPropertyInfo pi) {
		if (name.equals(STRINGS[1])) {
			return this.name.equals(STRINGS[0]);
		} else {
			return super.hasOptionalValue(name, value, pi);
		}
	}

	/**
	 * The name of an icon that is used in displaying the annotation
	 * 
	 */
	@PdfProperty(flags = 12)
	public final String getName() {
		return name;
	}

	/**
	 * The name of an icon that is used in displaying the annotation.
	 * 
	 * 
	 */
	public final void setName(String value) {
		name = value;
	}
}
