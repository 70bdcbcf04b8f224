package com.ixleza.ocr;

import java.util.HashMap;

import org.joda.time.DateTime;

//  ---------------------------------------------------------------------------
/**
 * Class that shows a well formed OCR document
 */
public class OcrDocument {
	//  ---------------------------------------------------------------------------
	/**
	 * Collection of pages that constitute the document.
	 */
	private OcrPageCollection pages = new OcrPageCollection();

	//  ---------------------------------------------------------------------------
	/**
	 * Metadata attached to the document.
	 */
	private HashMap<OcrDocumentMetadataKey, HashMap<Object, Object>> metadata = new HashMap<OcrDocumentMetadataKey,
			HashMap<Object, Object>>();

	//  ---------------------------------------------------------------------------
	/**
	 * Constructor - inheritable
	 */
	public OcrDocument() throws OcrException {
		initDocumentInfo();
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Creates document information
	 *
	 * @throws OcrException on OCR error
	 */
	private void initDocumentInfo() throws OcrException {
		if (metadata == null) throw new OcrException(strings[1]);
		HashMap<Object, Object> documentInfo = createDocumentInfo();
		if (documentInfo == null) throw new OcrException(strings[0]);
		metadata.put(OcrDocumentMetadataKey.DOCUMENT_INFO, documentInfo);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Allocates document information
	 *
	 * @return document information holding the creation date
	 */
	private HashMap<Object, Object> createDocumentInfo() {
		HashMap<Object, Object> dict = new HashMap<Object, Object>();
		dict.put(OcrDocumentInfoKey.CREATION_DATE, DateTime.now());
		return dict;
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Gets the document's information
	 *
	 * @return dictionary of document info
	 * @throws OcrException on OCR error
	 */
	protected HashMap<Object, Object> getDocumentInfo() throws OcrException {
		return metadata.get(OcrDocumentMetadataKey.DOCUMENT_INFO);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Returns a value from the ocr document's metadata
	 *
	 * @param key key to lookup in metadata
	 * @return value stored for the key, or null
	 * @throws OcrException on an OCR error
	 */
	protected Object getDocumentInfoValue(OcrDocumentInfoKey key) throws OcrException {
		HashMap<Object, Object> documentInfo = getDocumentInfo();
		if (documentInfo == null) throw new OcrException(strings[3]);
		return documentInfo.get(key);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Sets a value in the document metadata
	 *
	 * @param key   key
	 * @param value value
	 * @throws OcrException on an OCR error
	 */
	protected void setDocumentInfoValue(OcrDocumentInfoKey key, Object value)
			throws OcrException {
		HashMap<Object, Object> documentInfo = getDocumentInfo();
		if (documentInfo == null) throw new OcrException(strings[2]);
		if (value == null) {
			documentInfo.remove(key);
		} else {
			documentInfo.put(key, value);
		}
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Get's the document as plain text.  Optionaly, retain formatting characters
	 * such as spaces, tabs, and newlines.
	 *
	 * @param retainFormattingCharacters True to retain formatting characters.
	 * @return Plain text string.
	 */
	public final String getTextString(boolean retainFormattingCharacters) {
		if ((pages == null) || (pages.size() == 0)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();

		for (OcrPage page : pages) {
			sb.append(page.getTextString(retainFormattingCharacters));
		}

		return sb.toString();
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Gets the pages in this OcrDocument.
	 *
	 * @return Pages for this document.
	 */
	public final OcrPageCollection getPages() {
		return pages;
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Gets the metadata collection for this document.
	 *
	 * @return Metadata for this document.
	 */
	public final HashMap<OcrDocumentMetadataKey, HashMap<Object, Object>> getMetadata() {
		return metadata;
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Gets the title of the document
	 *
	 * @return document title
	 * @throws OcrException on an OCR error
	 */
	public final String getTitle() throws OcrException {
		return (String) getDocumentInfoValue(OcrDocumentInfoKey.TITLE);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Sets the title of the document
	 */
	public final void setTitle(String value) throws OcrException {
		setDocumentInfoValue(OcrDocumentInfoKey.TITLE, value);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Gets the subject of the document
	 *
	 * @return document subject
	 */
	public final String getSubject() throws OcrException {
		return (String) getDocumentInfoValue(OcrDocumentInfoKey.SUBJECT);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Sets the subject of the document
	 */
	public final void setSubject(String value) throws OcrException {
		setDocumentInfoValue(OcrDocumentInfoKey.SUBJECT, value);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Gets the author of the document
	 *
	 * @return document author
	 */
	public final String getAuthor() throws OcrException {
		return (String) getDocumentInfoValue(OcrDocumentInfoKey.AUTHOR);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Sets the author of the document
	 */
	public final void setAuthor(String value) throws OcrException {
		setDocumentInfoValue(OcrDocumentInfoKey.AUTHOR, value);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Gets the creator of the document.
	 *
	 * @return Creator name.
	 */
	public final String getCreator() throws OcrException {
		return (String) getDocumentInfoValue(OcrDocumentInfoKey.CREATOR);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Sets the creator of the document.
	 *
	 * @param value Creator.
	 */
	public final void setCreator(String value) throws OcrException {
		setDocumentInfoValue(OcrDocumentInfoKey.CREATOR, value);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Gets a producer name for the document.
	 *
	 * @return Producer name.
	 */
	public final String getProducer() throws OcrException {
		return (String) getDocumentInfoValue(OcrDocumentInfoKey.PRODUCER);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Set's document producer name.
	 *
	 * @param value Producer name.
	 */
	public final void setProducer(String value) throws OcrException {
		setDocumentInfoValue(OcrDocumentInfoKey.PRODUCER, value);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Gets keywords associated with the document.
	 *
	 * @return Keyword string.
	 */
	public final String getKeywords() throws OcrException {
		return (String) getDocumentInfoValue(OcrDocumentInfoKey.KEYWORDS);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Sets keywords to be associated with the document.
	 *
	 * @param value Keyword string.
	 */
	public final void setKeywords(String value) throws OcrException {
		setDocumentInfoValue(OcrDocumentInfoKey.KEYWORDS, value);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Gets the creation date for this document.
	 *
	 * @return The date created on.
	 */
	public final DateTime getCreationDate() throws OcrException {
		return (DateTime) getDocumentInfoValue(OcrDocumentInfoKey.CREATION_DATE);
	}

	//  ---------------------------------------------------------------------------
	/**
	 * Sets the date created on for this document.
	 *
	 * @param value Creation date
	 */
	public final void setCreationDate(DateTime value) throws OcrException {
		setDocumentInfoValue(OcrDocumentInfoKey.CREATION_DATE, value);
	}

	private static final String[] strings;

	static {
		String[] s = new String[4];
		String s0 = "";
		int i = 0;
		int j = -1;
		decode:
		for (; ; ) {
			char[] c = s0.toCharArray();
			int k = 0;
			int l = c.length;
			// every character is XORed with a five-character key
			while (k < l) {
				char c1 = c[k];
				c[k] = (char) (c1 ^
						("_\u0012*Pc"
								.charAt(k % 5)));
				k++;
			}
			s0 = new String(c).intern();
			switch (j) {
				default:
					s[i] = s0;
					s0 = "";
					i = 1;
					j = 0;
					break;
				case 0:
					s[i] = s0;
					s0 = "";
					i = 2;
					j = 1;
					break;
				case 1:
					s[i] = s0;
					s0 = "";
					i = 3;
					j = 2;
					break;
				case 2:
					s[i] = s0;
					break decode;
			}
		}
		strings = s;
	}
	//  ---------------------------------------------------------------------------
}
