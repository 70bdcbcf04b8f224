package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Represents a Text PDF Annotation.
 * 
 */
@AtalaInternal
public class TextAnnotation extends Annotation {

	public TextAnnotation() {
		setAnnotSubType(AnnotationSubType.TEXT);
	}

	public TextAnnotation(String contents, String title) {
		this();
		this.setContents(contents);
		this.setT(title);
	}

	public TextAnnotation(String contents) {
		this(contents, null);
	}

	/**
	 * A flag specifying whether the annotation should initially be displayed
	 * open
	 * 
	 * <br>
	 * ISO/PDF name: Open <br>
	 * <br>
	 * Default value: False
	 * 
	 */
	@PdfProperty(flags = 4)
	public final boolean getOpen() {
		return open;
	}

	public final void setOpen(boolean value) {
		open = value;
	}

	private boolean open;

	public static boolean defaultOpen() {
		return false;
	}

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

	private String name = defaultName;

	private static final String defaultName;

	static {
		// The string is stored XOR-encoded with a repeating five-value key.
		int[] key = { 45, 78, 1, 104, 51 };
		char[] chars = "".toCharArray();
		int i = 0;
		while (i < chars.length) {
			chars[i] = (char) (chars[i] ^ key[i % 5]);
			i++;
		}
		defaultName = new String(chars).intern();
	}

	/**
	 * The state to which the original annotation should be set.
	 * 
	 * @apiNote In PDF version 1.5 or higher.
	 */
	@PdfProperty(flags = 4, version = 1.5)
	public final String getState() {
		return state;
	}

	/**
	 * The state to which the original annotation should be set.
	 * 
	 * @apiNote In PDF version 1.5 or higher.
	 */
	public final void setState(String value) {
		state = value;
	}

	private String state;

	/**
	 * The state model corresponding to the state specified by the value in the
	 * State property.
	 * 
	 * @apiNote In PDF version 1.5 or higher.
	 */
	@PdfProperty(flags = 4, version = 1.5)
	public final String getStateModel() {
		return stateModel;
	}

	/**
	 * The state model corresponding to the state specified by the value in the
	 * State property.
	 * 
	 * @apiNote In PDF version 1.5 or higher.
	 */
	public final void setStateModel(String value) {
		stateModel = value;
	}

	private String stateModel;
}
