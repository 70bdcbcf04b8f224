package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Represents a Sound PDF Annotation.
 * 
 */
@AtalaInternal
public class SoundAnnotation extends MarkupAnnotation {

	public SoundAnnotation() {
		setAnnotSubType(AnnotationSubType.SOUND);
	}

	@PdfProperty(flags = 1)
	public final SoundObject getSound() {
		return sound;
	}

	public final void setSound(SoundObject value) {
		sound = value;
	}

	private SoundObject sound;

	/**
	 * The name of an icon that is used in displaying the annotation
	 * 
	 */
	@PdfProperty(flags = 12)
	public final String getName() {
		return name;
	}

	public final void setName(String value) {
		name = value;
	}

	private String name;

	public static String defaultName() {
		return defaultName;
	}

	private static final String defaultName;

	static {
		// The string is stored XOR-encoded with a repeating five-value key.
		int[] key = { 113, 70, 81, 68, 19 };
		char[] chars = "".toCharArray();
		int i = 0;
		while (i < chars.length) {
			chars[i] = (char) (chars[i] ^ key[i % 5]);
			i++;
		}
		defaultName = new String(chars).intern();
	}
}
