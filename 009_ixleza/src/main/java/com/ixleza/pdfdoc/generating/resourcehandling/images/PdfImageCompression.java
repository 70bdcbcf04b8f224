/*
 * Pairs a codec with optional codec settings, and works out from an image XObject's filter list
 * which codec its data was stored with.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.midlevel.FilterNames;
import com.ixleza.pdfdoc.midlevel.PdfImageXObject;
import com.ixleza.pdfdoc.midlevel.PdfName;

/**
 * The codec an image is compressed with, and its details.
 */
public class PdfImageCompression {
	private final PdfImageCodec codec;
	private final PdfImageCodecDetails details;

	public PdfImageCompression(PdfImageCodec codec) {
		this(codec, null);
	}

	public PdfImageCompression(PdfImageCodec codec, PdfImageCodecDetails details) {
		this.codec = codec;
		this.details = details;
	}

	public final PdfImageCodec getCodec() {
		return codec;
	}

	public final PdfImageCodecDetails getDetails() {
		return details;
	}

	/**
	 * The compression of an image object: its last filter.
	 */
	static PdfImageCompression fromImage(PdfImageXObject image) {
		// A missing or empty filter list means the data is uncompressed.
		if (image.getFilter() == null || image.getFilter().isEmpty()) {
			return new PdfImageCompression(PdfImageCodec.NONE);
		}
		// Only the last filter is checked; any earlier ones are ignored.
		Object filter = image.getFilter().get(image.getFilter().size() - 1);
		for (PdfImageCodec codec : PdfImageCodec.values()) {
			// NONE has no decode filter and is skipped. A filter matches a codec either as the
			// same FilterNames constant or as a PdfName whose value equals that constant's name
			// string. A filter that matches no codec falls back to NONE.
			FilterNames name = codec == PdfImageCodec.NONE ? null : PdfLocalImageManager.toDecodeFilter(codec);
			if (name != null && (name == filter
					|| filter instanceof PdfName && name.nameString().equals(((PdfName) filter).getValue()))) {
				return new PdfImageCompression(codec);
			}
		}
		return new PdfImageCompression(PdfImageCodec.NONE);
	}
}
