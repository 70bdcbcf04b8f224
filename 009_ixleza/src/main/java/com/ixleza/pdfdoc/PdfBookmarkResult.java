/*
 * Bundles a PdfBookmark with a PdfBookmarkList and an optional parent PdfBookmark. The constructor
 * sets all three once, through private setters, so callers can only read them through the getters.
 */
package com.ixleza.pdfdoc;

public class PdfBookmarkResult {
	private PdfBookmark bookmark;
	private PdfBookmarkList parentList;
	private PdfBookmark parent;

	/**
	 * The bookmark and the list must be non-null. Either null throws IllegalArgumentException
	 * before any field is set. inParent is not checked, so a null parent is accepted.
	 */
	public PdfBookmarkResult(PdfBookmark inBookmark, PdfBookmarkList inList, PdfBookmark inParent) {
		if (inBookmark == null) throw new IllegalArgumentException(strings[0]);
		if (inList == null) throw new IllegalArgumentException(strings[1]);
		setBookmark(inBookmark);
		setParentList(inList);
		setParent(inParent);
	}

	public final PdfBookmark getBookmark() {
		return bookmark;
	}
	private final void setBookmark(PdfBookmark value) {
		bookmark = value;
	}
	public final PdfBookmarkList getParentList() {
		return parentList;
	}
	private final void setParentList(PdfBookmarkList value) {
		parentList = value;
	}
	/**
	 * Returns null when the constructor was given a null parent.
	 */
	public final PdfBookmark getParent() {
		return parent;
	}
	private final void setParent(PdfBookmark value) {
		parent = value;
	}
	
	// START OBFUSCATED STRING CONSTANTS
    private static final String[] strings = new String[2];
    static {
    	strings[0] = decode("");
    	strings[1] = decode("");
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String encoded) {
    	char[] stringChars = encoded.toCharArray();
    	for (int i = 0; i < stringChars.length; i++) {
    		// The key value is picked by the index mod 5. For example, index 7 gives 7 % 5 = 2,
    		// the third value. XOR reverses itself, so applying the same key twice restores the
    		// input.
    		switch(i % 5) {
    		case 0: stringChars[i] = (char) (stringChars[i] ^ 0x64); break;
    		case 1: stringChars[i] = (char) (stringChars[i] ^ 0x53); break;
    		case 2: stringChars[i] = (char) (stringChars[i] ^ 0x77); break;
    		case 3: stringChars[i] = (char) (stringChars[i] ^ 0x68); break;
    		default: stringChars[i] = (char) (stringChars[i] ^ 0x2f); break;
    		}
    	}
    	return (new String(stringChars)).intern();
    }
    // END OBFUSCATED STRING CONSTANTS
}
