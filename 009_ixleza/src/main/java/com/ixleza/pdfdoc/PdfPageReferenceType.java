package com.ixleza.pdfdoc;

/**
 * How a page reference names its page.
 */
public enum PdfPageReferenceType
{
	/**
	 * The only kind here: the page is named by its index.
	 */
	INDEXED
}
