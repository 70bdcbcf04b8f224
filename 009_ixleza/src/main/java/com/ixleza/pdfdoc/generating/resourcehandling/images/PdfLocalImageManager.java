/*
 * Turns an image registered in the global resources into a mid-level PDF image XObject on first
 * request and returns a holder for it. The base manager calls makeMLPdfObjectForGlobalResource
 * with a key, which looks up the PdfImageResource. If that resource has no holder yet,
 * createMLImage builds the XObject from the resource's PdfImageInformation: colour space, size,
 * bit depth, decode filter and, for CCITT Group 4, decode parameters. When the image provider
 * reports a mask, a second gray XObject is attached as a soft or hard mask. The holder is then
 * stored on the resource, so later requests reuse the same object.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfRgbColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.LocalResourceDictionary;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfLocalResourceManager;
import com.ixleza.pdfdoc.internals.KidsList;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.FieldParent;
import com.ixleza.pdfdoc.midlevel.FilterNames;
import com.ixleza.pdfdoc.midlevel.PdfByteData;
import com.ixleza.pdfdoc.midlevel.PdfImageXObject;
import com.ixleza.pdfdoc.midlevel.PdfNumber;

import java.util.List;

/**
 * Manages the local resource manager for images
 */
public class PdfLocalImageManager
		extends
		PdfLocalResourceManager<PdfImageHolder> {

	private static final String[] messages;

	static {
		// Error texts are looked up by index in the argument checks below, so the order of this
		// array must stay in step with those indexes.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		messages = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			messages[n] = decode(encoded[n]);
		}
	}

	/**
	 * Decodes an obfuscated message string.
	 */
	private static String decode(String encoded) {
		char[] key = { 48, 1, 111, 24, 81 };
		char[] chars = encoded.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			// Each char is XORed with key[n % 5], so the key repeats every five characters; the
			// result is interned.
			chars[n] = (char) (chars[n] ^ key[n % 5]);
		}
		return new String(chars).intern();
	}

	/**
	 * Constructor for a local image manager
	 * 
	 * @param dictionary The local resource dictionary for this manager
	 */
	public PdfLocalImageManager(LocalResourceDictionary<PdfImageHolder> dictionary) {
		super(dictionary);
	}

	@Override
	protected PdfImageHolder makeMLPdfObjectForGlobalResource(String globalResourceKey, GlobalResources globalResources) {
		if (globalResourceKey == null) { throw new IllegalArgumentException(messages[6]); }
		if (globalResources == null) { throw new IllegalArgumentException(messages[5]); }
		PdfImageResource imageResource = globalResources.getImages().get(globalResourceKey);
		// An unknown key fails here with the key appended to the message, rather than yielding
		// null to the base manager.
		if (imageResource == null) { throw new PdfException(messages[4] + globalResourceKey); }
		// The holder is built lazily and cached on the shared global resource, so every local
		// dictionary that asks for the same key gets the same XObject.
		if (imageResource.getImageHolder() == null) {
			PdfImageXObject imageML = createMLImage(globalResources, imageResource);
			imageResource.setImageHolder(new PdfImageHolder(imageML));
		}
		return imageResource.getImageHolder();
	}

	@Override
	protected boolean hasResource(String globalResourceKey, GlobalResources globalResources) {
		return globalResources.getImages().contains(globalResourceKey);
	}

	@Override
	protected String getPrefix() {
		return "";
	}

	private PdfImageXObject createMLImage(GlobalResources globalResources, PdfImageResource imageResource) {
		PdfImageXObject mlImage = new PdfImageXObject();

		applyColorSpace(globalResources, mlImage, imageResource.getImageInfo().getColorSpace());
		mlImage.setWidth(imageResource.getImageInfo().getWidth());
		mlImage.setHeight(imageResource.getImageInfo().getHeight());
		mlImage.setBitsPerComponent(imageResource.getImageInfo().getBitsPerChannel());
		// NONE must be filtered out here, because toDecodeFilter throws for any codec it does not
		// map, NONE included.
		if (imageResource.getImageInfo().getCompression().getCodec() != PdfImageCodec.NONE) {
			mlImage.getFilter().add(toDecodeFilter(imageResource.getImageInfo().getCompression().getCodec()));
		}
		applyCodecParms(mlImage, imageResource);

		// A soft mask is an 8-bit gray Flate image set as SMask. Otherwise a 1-bit CCITT image is
		// set as Mask, and it receives CCITT parameters only when the main image's codec is
		// CCITT_GROUP_4.
		if (imageResource.getImageProvider().hasMask()) {
			PdfImageXObject mask = new PdfImageXObject();
			mask.setWidth(mlImage.getWidth());
			mask.setHeight(mlImage.getHeight());
			mask.setColorSpace(ColorSpaceType.DEVICE_GRAY);
			if (imageResource.getImageProvider().isSoftMask()) {
				mask.setBitsPerComponent(8);
				mask.getFilter().add(FilterNames.FLATE_DECODE);
				mlImage.setSMask(mask);
			} else {
				mask.setBitsPerComponent(1);
				mask.getFilter().add(FilterNames.CCITT_FAX_DECODE);
				mlImage.setMask(mask);
				applyCodecParms(mask, imageResource);
			}
		}
		return mlImage;
	}

	private void applyCodecParms(PdfImageXObject mlImage, PdfImageResource imageResource) {
		// Only CCITT_GROUP_4 needs decode parameters; other codecs leave the XObject unchanged.
		if (imageResource.getImageInfo().getCompression().getCodec() == PdfImageCodec.CCITT_GROUP_4) {
			addCcittDecodeParms(mlImage, imageResource);
		}
	}

	private void addCcittDecodeParms(PdfImageXObject mlImage, PdfImageResource imageResource) {
		// The parameters go into a one-element array holding a single dictionary built from the
		// image's width and height. This routine also replaces the target's colour space with a
		// fixed one-bit Indexed array.
		KidsList parmsArray = new KidsList();
		FieldParent ccittParms = new FieldParent();
		parmsArray.add(ccittParms);
		ccittParms.getExtraEntries().put("", new PdfNumber(-1));
		ccittParms.getExtraEntries().put(messages[0], new PdfNumber(imageResource.getImageInfo().getWidth()));
		ccittParms.getExtraEntries().put(messages[3], new PdfNumber(imageResource.getImageInfo().getHeight()));
		ccittParms.getExtraEntries().put(messages[2], true);
		mlImage.getExtraEntries().put(messages[1], parmsArray);
		KidsList palette = new KidsList();
		palette.add(ColorSpaceType.INDEXED);
		palette.add(ColorSpaceType.DEVICE_RGB);
		palette.add(1);
		PdfByteData paletteEntries = new PdfByteData();
		paletteEntries.setData(new byte[] { -1, -1, -1, 0, 0, 0 });
		palette.add(paletteEntries);
		mlImage.setColorSpaceArray(palette);
	}

	/**
	 * Package-private, so other classes here can reuse this codec-to-filter mapping.
	 */
	static FilterNames toDecodeFilter(PdfImageCodec codec) {
		switch (codec) {
		case DCT:
			return FilterNames.DCT_DECODE;
		case CCITT_GROUP_4:
			return FilterNames.CCITT_FAX_DECODE;
		case FLATE:
			return FilterNames.FLATE_DECODE;
		case RUN_LENGTH:
			return FilterNames.RUN_LENGTH_DECODE;
		case LZW:
			return FilterNames.LZW_DECODE;
		case JBIG2:
			return FilterNames.JBIG2_DECODE;
		case JPX:
			return FilterNames.JPX_DECODE;
		default:
			throw new IllegalArgumentException(messages[7]);
		}
	}

	private void applyColorSpace(GlobalResources globalResources, PdfImageXObject mlImage, PdfImageColorSpaceInfo colorSpaceInfo) {
		if (colorSpaceInfo.getColorSpaceResourceName() != null) {
			// A named colour space must already be registered globally; the missing name is
			// appended to the error.
			if (!globalResources.getColorSpaces().contains(colorSpaceInfo.getColorSpaceResourceName())) { throw new PdfException(messages[8] + colorSpaceInfo.getColorSpaceResourceName()); }
			mlImage.setColorSpaceArray(globalResources.getColorSpaces().get(colorSpaceInfo.getColorSpaceResourceName()).getColorSpaceHolder().getColorSpace());
		} else {
			ColorSpaceType colorSpace = toColorSpace(colorSpaceInfo.getColorSpace());
			if (colorSpace == ColorSpaceType.INDEXED) {
				KidsList colorSpaceArray = new KidsList();
				colorSpaceArray.add(ColorSpaceType.INDEXED);
				// The base space defaults to DeviceRGB when the info gives no underlying palette
				// space.
				colorSpaceArray.add(colorSpaceInfo.getUnderlyingPaletteColorSpace() != null ? colorSpaceInfo.getUnderlyingPaletteColorSpace() : ColorSpaceType.DEVICE_RGB);
				// The PDF Indexed entry is the highest valid index, not the count; a 4-colour
				// palette gives 3.
				colorSpaceArray.add(colorSpaceInfo.getPalette().size() - 1);
				byte[] paletteBytes = toRgbBytes(colorSpaceInfo.getPalette());
				PdfByteData paletteByteObject = new PdfByteData();
				paletteByteObject.setData(paletteBytes);
				colorSpaceArray.add(paletteByteObject);
				mlImage.setColorSpaceArray(colorSpaceArray);
			} else {
				mlImage.setColorSpace(colorSpace);
			}
		}
	}

	private byte[] toRgbBytes(List<PdfColor> palette) {
		// Three bytes per entry, entry i at offsets 3i to 3i+2; 4 colours need 12 bytes.
		byte[] bytes = new byte[3 * palette.size()];
		for (int i = 0; i < palette.size(); i++) {
			PdfRgbColor rgbColor = (PdfRgbColor) TypeCaster.as(palette.get(i), PdfRgbColor.class);
			// Every palette entry must yield a PdfRgbColor; a null result aborts the whole
			// conversion with PdfException.
			if (rgbColor == null) { throw new PdfException(messages[9]); }

			// Components are scaled by 255 and truncated, then narrowed to byte: 1.0 gives 255.0,
			// stored as (byte) -1, bit pattern 0xFF; 0.5 gives 127.
			bytes[3 * i] = (byte) (rgbColor.getR() * 255.0);
			bytes[3 * i + 1] = (byte) (rgbColor.getG() * 255.0);
			bytes[3 * i + 2] = (byte) (rgbColor.getB() * 255.0);
		}
		return bytes;
	}

	private ColorSpaceType toColorSpace(PdfImageColorSpace colorSpace) {
		switch (colorSpace) {
		case GRAY:
			return ColorSpaceType.DEVICE_GRAY;
		case RGB:
			return ColorSpaceType.DEVICE_RGB;
		case PALETTED:
			return ColorSpaceType.INDEXED;
		case CMYK:
			return ColorSpaceType.DEVICE_CMYK;
		default:
			// Any enum value without a mapping fails with its name appended, so a newly added
			// PdfImageColorSpace needs a case here.
			throw new PdfException(messages[10] + colorSpace.toString());
		}
	}
}
