package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResource;
import com.ixleza.products.AtalaInternal;

/**
 * Links together all of the information needed to create a new PdfImageResource
 */
public class PdfImageResource extends PdfResource {

	private PdfCompressedImageStreamProvider imageProvider;
	private PdfImageInformation imageInfo;
	private PdfImageHolder imageHolder;

	private static final String[] messages;

	static {
		String[] encoded = { "", "" };
		messages = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			messages[n] = decode(encoded[n]);
		}
	}

	/**
	 * Decodes an obfuscated message string.
	 */
	private static String decode(String encoded) {
		char[] key = { 71, 44, 9, 63, 41 };
		char[] chars = encoded.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			chars[n] = (char) (chars[n] ^ key[n % 5]);
		}
		return new String(chars).intern();
	}

	/**
	 * Constructs a PdfImageResource
	 * 
	 * @param info Sets the new resource's Image Info
	 * @param imageProvider Sets the new resource's CompressedImageStreamProvider
	 */
	@AtalaInternal
	PdfImageResource(PdfImageInformation info, PdfCompressedImageStreamProvider imageProvider) {
		if (info == null) { throw new IllegalArgumentException(messages[1]); }
		if (imageProvider == null) { throw new IllegalArgumentException(messages[0]); }
		setImageInfo(info);
		setImageProvider(imageProvider);
	}

	@Override
	protected void disposeManagedResources() {
		getImageProvider().dispose();
	}

	/**
	 * The resource's Compressed Image Stream Provider
	 */
	public final PdfCompressedImageStreamProvider getImageProvider() {
		return imageProvider;
	}

	private final void setImageProvider(PdfCompressedImageStreamProvider value) {
		imageProvider = value;
	}

	/**
	 * The resource's Image Information
	 */
	public final PdfImageInformation getImageInfo() {
		return imageInfo;
	}

	/**
	 * The resource's Image Information
	 */
	public final void setImageInfo(PdfImageInformation value) {
		imageInfo = value;
	}

	@AtalaInternal
	public final PdfImageHolder getImageHolder() {
		return imageHolder;
	}

	@AtalaInternal
	public final void setImageHolder(PdfImageHolder value) {
		imageHolder = value;
	}
}
