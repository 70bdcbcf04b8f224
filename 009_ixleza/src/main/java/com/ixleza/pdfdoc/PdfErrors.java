/*
 * Builds PdfException messages from an IOException by joining fixed text, an optional context
 * message and the cause's own message.
 */
package com.ixleza.pdfdoc;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

/**
 * Generate a PdfException with an appropriate message.
 */
@AtalaInternal
public class PdfErrors {
	private static final String[] STRINGS = {
		decode(""), decode(""), decode("")
	};

	// Restores an encoded message string.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 78;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 8;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 84;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Never returns normally. Only the IOException's message text is carried into the
	 * PdfException; the exception object itself is not passed on.
	 */
	public static void exception(String message, IOException e) {
		throw new PdfException(STRINGS[1] + message + STRINGS[0] + e.getMessage());
	}

	/**
	 * Works like the two-argument form, with fixed text in place of the context message.
	 */
	public static void exception(IOException e) {
		exception(STRINGS[2], e);
	}
}
