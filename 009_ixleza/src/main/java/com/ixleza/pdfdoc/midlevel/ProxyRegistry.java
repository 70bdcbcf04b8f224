package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;

/**
 * Maps object entries to their proxies.
 * 
 */
@AtalaInternal
public class ProxyRegistry {

	public ProxyRegistry(PdfDocument reader) {
		document = reader;
	}

	/**
	 * Get or create object proxy.
	 */
	public final ObjectProxy getProxy(ObjectEntry entry) {
		if (entry == null) {
			throw new IllegalArgumentException(errorMessage);
		}

		ObjectProxy returnVal = proxies.get(entry);
		if (returnVal == null) {
			returnVal = new ObjectProxy(document, entry);
			proxies.put(entry, returnVal);
		}
		return returnVal;
	}

	private HashMap<ObjectEntry, ObjectProxy> proxies = new HashMap<ObjectEntry, ObjectProxy>();
	private PdfDocument document;

	private static final String errorMessage;

	static {
		// The string is stored XOR-encoded with a repeating five-value key.
		int[] key = { 38, 116, 53, 36, 83 };
		char[] chars = "".toCharArray();
		int i = 0;
		while (i < chars.length) {
			chars[i] = (char) (chars[i] ^ key[i % 5]);
			i++;
		}
		errorMessage = new String(chars).intern();
	}
}
