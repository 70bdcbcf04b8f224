/*
 * Makes a fresh TempFileStream, and so a new temporary file, on each makeStream call, with this
 * provider passed in as its owner. If the file cannot be created, the failure is passed to
 * PdfErrors.exception together with the IOException.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfErrors;

import java.io.IOException;

public class TempFileStreamProvider implements StoredStreamProvider {
	@Override
	public StoredStream makeStream() {
		
		try {
			return new TempFileStream(this);
		} catch (IOException e) {
			PdfErrors.exception(message, e);
			// The method gets here and yields null only if PdfErrors.exception returns instead of
			// throwing.
			return null;
		}
	}

	private static final String message;

	static {
		message = decode("");
	}

	// Strings are stored XOR-masked with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 123;
				break;
			case 1:
				mask = 100;
				break;
			case 2:
				mask = 64;
				break;
			case 3:
				mask = 108;
				break;
			default:
				mask = 58;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
