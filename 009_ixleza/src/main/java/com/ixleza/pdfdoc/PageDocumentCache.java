package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

/**
 * Helper class that keeps a table of streams and the documents made off of
 * them, guaranteeing that only one instance of the PdfDocument is created for
 * one stream. 
 *
 */
@AtalaInternal
class PageDocumentCache {
	private static final String[] STRINGS = {
		decode(""), decode("")
	};

	private class CachedDocument {
		public int uses;
		public PdfDocument doc;
	}

	private HashMap<ImageInputStream, CachedDocument> documentsByStream = new HashMap<ImageInputStream, CachedDocument>();

	// Restores an encoded message string.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 1;
					break;
				case 2:
					key = 1;
					break;
				case 3:
					key = 39;
					break;
				default:
					key = 1;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Creates a new PageDocumentCache.
	 * 
	 * @param pages
	 *            The pages to cache. This has to be provided so that we know
	 *            how many times a certain PdfDocument can be disposed.
	 */
	public PageDocumentCache(List<PdfPage> pages) {
		for(PdfPage page : pages) {
			// if we have a document, track this as another use. If not, create one.
			CachedDocument cached = documentsByStream.get(page.getStream());
			if (cached != null) {
				cached.uses++;
			} else {
				cached = new CachedDocument();
				cached.uses = 1;
				documentsByStream.put(page.getStream(), cached);
			}
		}
	}

	/**
	 * Gets or creates a pdf document for the passed in
	 * PdfPage.
	 * 
	 * @param page
	 *            The page for which we need a document.
	 * @return The document for the page.
	 */
	public PdfDocument getDocumentAndMarkUse(PdfPage page) throws IOException {
		CachedDocument cached = documentsByStream.get(page.getStream());
		if (cached == null)
			throw new PdfException(STRINGS[0]);

		if (cached.uses == 0)
			throw new PdfException(STRINGS[1]);

		if (cached.doc == null) {
			String userPassword = null;
			if(page.getParent() != null)
				userPassword = page.getParent().getUserPassword();
			
			String ownerPassword = null;
			if(page.getParent() != null)
				ownerPassword = page.getParent().getOwnerPassword();
			
			RepairOptions repairOptions = null;
			if(page.getParent() != null)
				repairOptions = page.getParent().getRepairOptions();
			
			AtomicReference<ImageInputStream> streamReference = new AtomicReference<ImageInputStream>(page.getStream());
			cached.doc = PdfDocument.createMLPdfDocument(userPassword, ownerPassword, repairOptions, streamReference);

			page.replaceStream(streamReference.get());
		}

		cached.uses--;
		PdfDocument doc = cached.doc;
		if (cached.uses == 0)
			cached.doc = null;
		return doc;
	}
}
