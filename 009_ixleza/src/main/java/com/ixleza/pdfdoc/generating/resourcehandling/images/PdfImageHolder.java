package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.midlevel.PdfImageXObject;

/**
 * The image XObject made for an image resource.
 */
public class PdfImageHolder {
	private final PdfImageXObject image;

	/**
	 * Holds the XObject itself; it is not copied.
	 */
	public PdfImageHolder(PdfImageXObject image) {
		this.image = image;
	}

	public final PdfImageXObject getImage() {
		return image;
	}
}
