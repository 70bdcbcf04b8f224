/*
 * An exception for errors that occur while parsing a document, used like its parent PdfException.
 * The no-argument constructor supplies this class's own default message, which the static
 * initializer builds.
 */
package com.ixleza.pdfdoc;

/// <summary>
/// This exception is thrown when document parsing errors occur
/// </summary>
public class PdfParseException extends PdfException {
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds of this class.
	 */
	private static final long serialVersionUID = 1;

	public PdfParseException() {
		super(message);
	}

	/**
	 * Passes the caller's message straight through in place of the default.
	 */
	public PdfParseException(String msg) {
		super(msg);
	}

	private static final String message;

	static {
		char[] c = "".toCharArray();
		int len = c.length;

		boolean b = true;
		for (int i = 0; b ? i < len : i <= len; b = true) {
			switch (i % 5) {
			case 0:
				c[i] ^= 96;
				break;
			case 1:
				c[i] ^= 92;
				break;
			case 2:
				c[i] ^= 112;
				break;
			case 3:
				c[i] ^= 21;
				break;
			default:
				c[i] ^= 122;
				break;
			}
			i++;
			b = false;
		}

		message = new String(c).intern();
	}
}
