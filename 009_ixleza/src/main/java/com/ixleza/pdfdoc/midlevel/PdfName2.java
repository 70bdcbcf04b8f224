package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

/**
 * Dict keys use a more compact form which specifically disallows chars like whitespace; Pdf Name objects encode such
 * values and so are separately represented; all other values are the same (likely a new object with the same value)
 * 
 * 
 */
@AtalaInternal
public class PdfName2 implements Destination {
	private String name;

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	private final void setName(String name) {
		this.name = name;
	}

	/**
	 * @param name
	 */
	private PdfName2(String name) {
		super();
		setName(name);
	}

	/**
	 * @see com.ixleza.pdfdoc.midlevel.Destination#toStream(ObjectEntry, PdfDocumentWriter)
	 */
	@Override
	public void toStream(ObjectEntry self, PdfDocumentWriter context) {
		try {
			if (context.hasReference(this)) {
				self = context.getReference(this);
				PdfObjectSerializer.writeReferenceDefinitionBegin(this, self, context);
			}
			PdfObjectSerializer.writeName(getName(), self, context);
			if (context.hasReference(this))
				PdfObjectSerializer.writeReferenceDefinitionEnd(this, self, context);
		} catch (IOException e) {
			throw new PdfException(stringTable[1] + toString() + stringTable[0]
					+ e.getMessage());
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * Identity not required since the constructor is private; two Name objects are equal iff names are equal
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof PdfName2))
			return false;
		PdfName2 pn = (PdfName2) o;
		return getName().equals(pn.getName());
	}

	static Object lock = new Object();
	static HashMap<String, PdfName2> instances = new HashMap<String, PdfName2>();

	/**
	 * Create a PDF name, which is just a word (string); instances are cached and shared per name
	 */
	public static PdfName2 fromString(String s) {
		synchronized (lock) {
			PdfName2 ret = instances.get(s);

			if (ret == null) {
				ret = new PdfName2(s);
				instances.put(s, ret);
			}
			return ret;
		}
	}

	private static final String[] stringTable;
	static {
		String[] table = new String[2];
		int slot = 0;
		String encoded = "";
		int step = -1;
		decode: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			// each character is XORed with a repeating five-character key
			while (pos < length) {
				char key;
				switch (pos % 5) {
				case 0:
					key = '\t';
					break;
				case 1:
					key = 'u';
					break;
				case 2:
					key = '9';
					break;
				case 3:
					key = 'r';
					break;
				default:
					key = 'u';
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			}
			String decoded = (new String(chars)).intern();
			switch (step) {
			default:
				table[slot] = decoded;
				slot = 1;
				encoded = "";
				step = 0;
				continue decode;
			case 0:
				table[slot] = decoded;
				stringTable = table;
				break decode;
			}
		}
	}
}
