/*
 * Builds an Identity from two strings that the static initializer decodes once at class load, plus
 * an empty int array.
 */
package com.ixleza.products.pdfdoc;

import com.ixleza.products.Identity;

public class JoltPdfIdentity extends Identity {
	JoltPdfIdentity() {
		// Class initialization fills strings before any constructor can run.
		super(strings[0], strings[1], new int[] {});
	}

	private static final String[] strings;

	static {
		String[] array = new String[2];
		array[0] = decode("");
		array[1] = decode("");
		strings = array;
	}

	// Undoes the XOR string obfuscation with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			// The key repeats every five characters, so positions 0 and 5 both use 58.
			switch (i % 5) {
				case 0:
					key = 58;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 96;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 125;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
}
