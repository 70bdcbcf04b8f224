package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.FilterNames;

import java.util.List;

/**
 * An image's colour space: its kind, the global name of its ICC colour space resource (or null) and, for a
 * paletted image, its palette.
 */
public class PdfImageColorSpaceInfo {
	private final PdfImageColorSpace colorSpace;
	private final String colorSpaceResourceName;
	private final List<PdfColor> palette;
	/**
	 * Neither constructor sets it, so it stays null until setUnderlyingPaletteColorSpace is
	 * called.
	 */
	private ColorSpaceType underlyingPaletteColorSpace;

	public PdfImageColorSpaceInfo(PdfImageColorSpace colorSpace) {
		this(colorSpace, null, null);
	}

	public PdfImageColorSpaceInfo(PdfImageColorSpace colorSpace, String colorSpaceResourceName) {
		this(colorSpace, colorSpaceResourceName, null);
	}

	public PdfImageColorSpaceInfo(PdfImageColorSpace colorSpace, String colorSpaceResourceName, List<PdfColor> palette) {
		this.colorSpace = colorSpace;
		this.colorSpaceResourceName = colorSpaceResourceName;
		this.palette = palette;
	}

	public final PdfImageColorSpace getColorSpace() {
		return colorSpace;
	}

	public final String getColorSpaceResourceName() {
		return colorSpaceResourceName;
	}

	public final List<PdfColor> getPalette() {
		return palette;
	}

	/**
	 * The colour space the palette's entries are in; null for DeviceRGB.
	 */
	public final ColorSpaceType getUnderlyingPaletteColorSpace() {
		return underlyingPaletteColorSpace;
	}

	public final void setUnderlyingPaletteColorSpace(ColorSpaceType value) {
		underlyingPaletteColorSpace = value;
	}

	/**
	 * The number of channels of a pixel.
	 */
	public final int getChannels() {
		// GRAY and PALETTED give 1. Example: an RGB row 100 pixels wide holds 300 samples.
		switch (colorSpace) {
		case RGB:
			return 3;
		case CMYK:
			return 4;
		default:
			return 1;
		}
	}

	/**
	 * A null filter list counts as not JPX.
	 */
	static boolean isJpxEncoded(List<?> filters) {
		return filters != null && filters.contains(FilterNames.JPX_DECODE);
	}
}
