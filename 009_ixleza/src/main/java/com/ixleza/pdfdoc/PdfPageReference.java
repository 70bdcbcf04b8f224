package com.ixleza.pdfdoc;

/**
 * A reference to a page of a document.
 */
public abstract class PdfPageReference
{
	/**
	 * Each subclass reports how it names its page.
	 */
	public abstract PdfPageReferenceType getReferenceType();
}
