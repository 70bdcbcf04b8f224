/*
 * Turns AtalaImage objects into PDF image streams for a PdfGeneratedDocument, acting as one
 * PdfImageCompressor in the document's compressor list. canCompress reports which codecs fit an
 * image's pixel format, getImageInformation reports size, channel layout and color space, and
 * compress writes the pixels into a StoredStream taken from the given provider. compress picks a
 * per-format method, which picks a writer by codec and pushes pixel rows into it through
 * copyEncoded. Formats with an extra channel produce two streams, and the 48- and 64-bit formats
 * are first converted to 24- and 32-bit copies. The optional JPX and JBIG2 encoders are configured
 * by reflection, and every message and reflective name is read by index from lookupStrings, which
 * is filled once in the static initializer.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.ImageEncoder;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.imaging.imageprocessing.channels.InvertCommand;
import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfCompressedImageStreamProvider;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfDctImageCodecDetails;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpace;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpaceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompressor;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfJpxImageCodecDetails;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStreamProvider;
import com.ixleza.pdfdoc.generating.shapes.PdfImageShape;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.midlevel.MLOutputStreamAdapter;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStream;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamCCITT;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamDCT;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamFlate;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamRaw;
import com.ixleza.pdfdoc.midlevel.MLReadStream;
import com.ixleza.pdfdoc.midlevel.MethodNameResolver;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;

public class AtalaImageCompressor implements PdfImageCompressor {

	/**
	 * Delegates to AtalaImageCoordinateConverter; ImageSizeAt and createImageShapeAt both build on
	 * this result, so they agree on an image's PDF extent.
	 */
	public static PdfBounds imageSize(AtalaImage img) {
		return AtalaImageCoordinateConverter.toPdfImageSize(img);
	}

	/**
	 * Keeps the width and height from imageSize and replaces only the origin; for example, a size
	 * of 200 by 100 placed at (10, 20) becomes new PdfBounds(10, 20, 200, 100).
	 */
	public static PdfBounds ImageSizeAt(AtalaImage img, double x, double y) {
		PdfBounds size = imageSize(img);
		return new PdfBounds(x, y, size.getWidth(), size.getHeight());
	}

	/**
	 * Passes null for both encoders, so the compressor registered in the returned document never
	 * offers JPX or JBIG2.
	 */
	public static PdfGeneratedDocument createDocument() {
		return buildDocument(null, null);
	}

	private static PdfGeneratedDocument buildDocument(ImageEncoder jpxEncoder, ImageEncoder jbig2Encoder) {
		PdfGeneratedDocument doc = new PdfGeneratedDocument();
		// Inserting at index 0 and then at index 1 puts this compressor first and
		// AtalaJpegStreamCompressor second, ahead of any compressors already in the list.
		doc.getResources().getImages().getCompressors().add(0, new AtalaImageCompressor(jpxEncoder, jbig2Encoder));
		doc.getResources().getImages().getCompressors().add(1, new AtalaJpegStreamCompressor());
		return doc;
	}

	/**
	 * Returns a two-element array. Slot 0 holds the name under which the image was added. Slot 1
	 * holds the name of the color space built from the image's embedded profile, or null when the
	 * image has no profile. The color space is registered first because its name is passed into
	 * fromImage.
	 */
	public static String[] addImageResource(GlobalResources resources, AtalaImage img) {
		String[] names = new String[2];

		try {
			if(img.getColorProfile() != null) {
				names[1] = resources.getColorSpaces().addFromBytes(img.getColorProfile().getProfileBytes());
			}
		} catch(PdfException e) {
			throw e;
		}

		names[0] = resources.getImages().add(resources.getImages().fromImage(img, names[1]));
		return names;
	}

	public static PdfImageShape createImageShape(GlobalResources resources, AtalaImage img) {
		return createImageShapeAt(resources, img, 0.0D, 0.0D);
	}

	/**
	 * Only slot 0 of addImageResource's result is used here; the shape's size comes from
	 * imageSize, and the location is set after construction.
	 */
	public static PdfImageShape createImageShapeAt(GlobalResources resources, AtalaImage img, double x, double y) {
		String[] names = addImageResource(resources, img);
		PdfImageShape shape = new PdfImageShape(names[0], imageSize(img));
		shape.setLocation(new PdfPoint(x, y));
		return shape;
	}

	/**
	 * Builds a compressor with no optional encoders, so canCompress never lists JPX or JBIG2.
	 */
	public AtalaImageCompressor() {
		this(null, null);
	}

	/**
	 * Either encoder may be null, which drops its codec from canCompress's lists. Both encoders
	 * are checked before either field is assigned, so a rejected encoder throws before any state
	 * is stored.
	 */
	public AtalaImageCompressor(ImageEncoder jpxEncoder, ImageEncoder jbig2Encoder) {
		validateJpxEncoder(jpxEncoder);
		validateJbig2Encoder(jbig2Encoder);
		this.jpxEncoder = jpxEncoder;
		this.jbig2Encoder = jbig2Encoder;
	}

	/**
	 * Accepts null. Otherwise the encoder's runtime class name must equal the name at
	 * lookupStrings[17] exactly, so a subclass or any other class is rejected with a PdfException.
	 */
	private static void validateJpxEncoder(ImageEncoder encoder) {
		try {
			if(encoder != null) {
				String className = encoder.getClass().getName();

				try {
					if(!className.equals(lookupStrings[17])) {
						throw new PdfException(lookupStrings[16]);
					}
				} catch(PdfException e) {
					throw e;
				}
			}
		} catch(PdfException e) {
			throw e;
		}
	}

	/**
	 * Applies the same exact class-name check as validateJpxEncoder, using the expected name at
	 * lookupStrings[27] and the message at lookupStrings[28].
	 */
	private static void validateJbig2Encoder(ImageEncoder encoder) {
		try {
			if(encoder != null) {
				String className = encoder.getClass().getName();

				try {
					if(!className.equals(lookupStrings[27])) {
						throw new PdfException(lookupStrings[28]);
					}
				} catch(PdfException e) {
					throw e;
				}
			}
		} catch(PdfException e) {
			throw e;
		}
	}

	/**
	 * Returns null when TypeCaster.as yields no AtalaImage. The skill is mapped through
	 * EnumSwitchMaps.skillMap. Case 1 uses the full per-format list, case 2 always yields null,
	 * and case 3 offers codecs only for the formats dctCodecsForPixelFormat accepts. Any other
	 * mapped value falls out of the switch and raises IllegalArgumentException.
	 */
	public List<PdfImageCodec> canCompress(Object source, ImageHandlingSkill skill) {
		AtalaImage img = (AtalaImage)TypeCaster.as(source, AtalaImage.class);

		try {
			if(img == null) {
				return null;
			}
		} catch(PdfException e) {
			throw e;
		}

		try {
			switch(EnumSwitchMaps.skillMap[skill.ordinal()]) {
			case 1:
				return this.codecsForPixelFormat(img);
			case 2:
				return this.noCodecs(img);
			case 3:
				return this.dctCodecsForPixelFormat(img);
			}
		} catch(PdfException e) {
			throw e;
		}

		throw new IllegalArgumentException(lookupStrings[30]);
	}

	/**
	 * Case numbers come from EnumSwitchMaps.pixelFormatMap, the same table that compress and
	 * getImageInformation use, so a case number means the same pixel format in all three. Every
	 * list ends with FLATE then NONE. JBIG2 is prepended for case 1, and JPX for cases 2, 3 and
	 * 10, only when the matching encoder was supplied. Formats missing from the switch return
	 * null.
	 */
	private List<PdfImageCodec> codecsForPixelFormat(AtalaImage img) {
		try {
			switch(EnumSwitchMaps.pixelFormatMap[img.getPixelFormat().ordinal()]) {
			case 1:
				if(this.jbig2Encoder != null) {
					return Arrays.asList(new PdfImageCodec[]{PdfImageCodec.JBIG2, PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.FLATE, PdfImageCodec.NONE});
				}

				return Arrays.asList(new PdfImageCodec[]{PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.FLATE, PdfImageCodec.NONE});
			case 2:
			case 3:
				if(this.jpxEncoder != null) {
					return Arrays.asList(new PdfImageCodec[]{PdfImageCodec.JPX, PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE});
				}

				return Arrays.asList(new PdfImageCodec[]{PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE});
			case 4:
			case 5:
			case 6:
				return Arrays.asList(new PdfImageCodec[]{PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE});
			case 7:
			case 8:
			case 9:
				return Arrays.asList(new PdfImageCodec[]{PdfImageCodec.FLATE, PdfImageCodec.NONE});
			case 10:
				if(this.jpxEncoder != null) {
					return Arrays.asList(new PdfImageCodec[]{PdfImageCodec.JPX, PdfImageCodec.FLATE, PdfImageCodec.NONE});
				}

				return Arrays.asList(new PdfImageCodec[]{PdfImageCodec.FLATE, PdfImageCodec.NONE});
			}
		} catch(PdfException e) {
			throw e;
		}

		return null;
	}

	/**
	 * Ignores the image and always returns null, so the skill routed here gets no codecs.
	 */
	private List<PdfImageCodec> noCodecs(AtalaImage img) {
		return null;
	}

	/**
	 * Only cases 11 and 12 get a list. These are the formats that compress routes to compressBgr48
	 * and compressBgra64, which encode a copy made with getChangedPixelFormat.
	 */
	private List<PdfImageCodec> dctCodecsForPixelFormat(AtalaImage img) {
		try {
			switch(EnumSwitchMaps.pixelFormatMap[img.getPixelFormat().ordinal()]) {
			case 11:
			case 12:
				return Arrays.asList(new PdfImageCodec[]{PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE});
			}
		} catch(PdfException e) {
			throw e;
		}

		return null;
	}

	/**
	 * Unlike canCompress, which returns null, this method treats a source that is not an
	 * AtalaImage as an error. The third and fourth constructor arguments pair with the color
	 * space: 1 and 1 for the case-1 GRAY, 3 and 8 for RGB, 4 and 8 for CMYK, and 1 and 16 for case
	 * 10. Cases 11 and 12 report the 3-and-8 RGB layout because compress encodes them from
	 * converted copies. Cases 4 and 6 describe only the color channels, since compress writes
	 * their extra channel to a second stream.
	 */
	public PdfImageInformation getImageInformation(Object source, String colorProfileName) {
		AtalaImage img = (AtalaImage)TypeCaster.as(source, AtalaImage.class);

		try {
			if(img == null) {
				throw new PdfException(lookupStrings[39]);
			}
		} catch(PdfException e) {
			throw e;
		}

		try {
			switch(EnumSwitchMaps.pixelFormatMap[img.getPixelFormat().ordinal()]) {
			case 1:
				return new PdfImageInformation(img.getWidth(), img.getHeight(), 1, 1, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, colorProfileName));
			case 2:
			case 5:
			case 6:
			case 11:
			case 12:
				return new PdfImageInformation(img.getWidth(), img.getHeight(), 3, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.RGB, colorProfileName));
			case 3:
			case 4:
				return new PdfImageInformation(img.getWidth(), img.getHeight(), 1, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, colorProfileName));
			case 7:
				return new PdfImageInformation(img.getWidth(), img.getHeight(), 4, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.CMYK, colorProfileName));
			case 8:
				// The palette is converted into PdfColor entries so the PALETTED color space
				// carries its colors. Case 9 passes 4 as the fourth argument where case 8 passes
				// 8.
				return new PdfImageInformation(img.getWidth(), img.getHeight(), 1, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.PALETTED, colorProfileName, this.paletteColors(img.getPalette())));
			case 9:
				return new PdfImageInformation(img.getWidth(), img.getHeight(), 1, 4, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.PALETTED, colorProfileName, this.paletteColors(img.getPalette())));
			case 10:
				return new PdfImageInformation(img.getWidth(), img.getHeight(), 1, 16, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, colorProfileName));
			}
		} catch(PdfException e) {
			throw e;
		}

		// Reached for any pixel format without a case above; the message ends with the format's
		// name.
		throw new PdfException(lookupStrings[38] + img.getPixelFormat().toString());
	}

	/**
	 * Dispatch happens in two stages. A JPX request goes to compressJpx only for cases 2, 3 and
	 * 10, the same cases for which canCompress offers JPX. A JPX request for any other format
	 * falls through to the per-format switch below. Each per-format method then picks a writer
	 * from the codec and raises a PdfException for any codec it has no case for.
	 */
	public PdfCompressedImageStreamProvider compress(Object source, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		AtalaImage img = (AtalaImage)TypeCaster.as(source, AtalaImage.class);

		try {
			if(img == null) {
				throw new PdfException(lookupStrings[35]);
			}
		} catch(PdfException e) {
			throw e;
		}

		try {
			if(compression.getCodec() == PdfImageCodec.JPX) {
				try {
					switch(EnumSwitchMaps.pixelFormatMap[img.getPixelFormat().ordinal()]) {
					case 2:
					case 3:
					case 10:
						return this.compressJpx(img, streamProvider, compression);
					}
				} catch(PdfException e) {
					throw e;
				}
			}
		} catch(PdfException e) {
			throw e;
		}

		try {
			// Cases 11 and 12 are not encoded directly: compressBgr48 and compressBgra64 convert
			// them first and then reuse compressBgr24 and compressBgraSplit.
			switch(EnumSwitchMaps.pixelFormatMap[img.getPixelFormat().ordinal()]) {
			case 1:
				return this.compressBilevel(img, streamProvider, compression);
			case 2:
				return this.compressBgr24(img, streamProvider, compression);
			case 3:
				return this.compressGray8(img, streamProvider, compression);
			case 4:
				return this.compressGrayAlphaSplit(img, streamProvider, compression);
			case 5:
				return this.compressBgr32(img, streamProvider, compression);
			case 6:
				return this.compressBgraSplit(img, streamProvider, compression);
			case 7:
				return this.compressCmyk(img, streamProvider, compression);
			case 8:
				return this.compressIndexed8(img, streamProvider, compression);
			case 9:
				return this.compressIndexed4(img, streamProvider, compression);
			case 10:
				return this.compressGray16(img, streamProvider, compression);
			case 11:
				return this.compressBgr48(img, streamProvider, compression);
			case 12:
				return this.compressBgra64(img, streamProvider, compression);
			}
		} catch(PdfException e) {
			throw e;
		}

		throw new PdfException(lookupStrings[36] + img.getPixelFormat().toString());
	}

	/**
	 * Before save, the encoder is configured through three reflective property setters: a boolean
	 * set to true, a double set to the quality from PdfJpxImageCodecDetails, and an enum constant
	 * named by lookupStrings[32]. compression.getDetails() must therefore be
	 * PdfJpxImageCodecDetails, or the cast fails. These values stay set on the shared jpxEncoder
	 * after the call. The stream is released in finally even when save fails, and an IOException
	 * is passed to PdfErrors.exception together with a message.
	 */
	private PdfCompressedImageStreamProvider compressJpx(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		StoredStream newStream = streamProvider.makeStream();

		try {
			ImageOutputStream output = newStream.acquire();
			this.setBooleanProperty(this.jpxEncoder, true);
			this.setDoubleProperty(this.jpxEncoder, ((PdfJpxImageCodecDetails)compression.getDetails()).getQuality());
			this.setEnumProperty(this.jpxEncoder, lookupStrings[32]);
			this.jpxEncoder.save(output, img, null);
		} catch(IOException e) {
			PdfErrors.exception(lookupStrings[33], e);
		} finally {
			newStream.release();
		}

		return new PdfCompressedImageStreamProvider(newStream, null);
	}

	/**
	 * Codec case 1 writes through MLPushWriteStreamFlate and case 2 through MLPushWriteStreamRaw.
	 * Rows are read with PixelOrder.GRAY and no inversion; the palette is described separately by
	 * getImageInformation. compressIndexed8 below follows the same pattern.
	 */
	private PdfCompressedImageStreamProvider compressIndexed4(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		StoredStream newStream = streamProvider.makeStream();

		try {
			switch(EnumSwitchMaps.codecMap[compression.getCodec().ordinal()]) {
			case 1:
				return this.compressIndexed4Flate(img, newStream, compression);
			case 2:
				return this.compressIndexed4Raw(img, newStream, compression);
			}
		} catch(PdfException e) {
			throw e;
		}

		throw new PdfException(lookupStrings[15] + compression.getCodec());
	}

	private PdfCompressedImageStreamProvider compressIndexed8(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		StoredStream newStream = streamProvider.makeStream();

		try {
			switch(EnumSwitchMaps.codecMap[compression.getCodec().ordinal()]) {
			case 1:
				return this.compressIndexed8Flate(img, newStream, compression);
			case 2:
				return this.compressIndexed8Raw(img, newStream, compression);
			}
		} catch(PdfException e) {
			throw e;
		}

		throw new PdfException(lookupStrings[18] + compression.getCodec());
	}

	/**
	 * Codec cases 1, 2 and 4 stream rows through the Flate, raw and CCITT writers. Case 3 hands
	 * the whole image to jbig2Encoder through compressWithReflectedEncoder, which needs that
	 * encoder to be non-null; canCompress lists JBIG2 only in that situation.
	 */
	private PdfCompressedImageStreamProvider compressBilevel(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		StoredStream newStream = streamProvider.makeStream();

		try {
			switch(EnumSwitchMaps.codecMap[compression.getCodec().ordinal()]) {
			case 1:
				return this.compressWithFlateEncoder(img, newStream, compression);
			case 2:
				return this.compressWithRawEncoder(img, newStream, compression);
			case 3:
				return this.compressWithReflectedEncoder(img, newStream, compression);
			case 4:
				return this.compressWithCcittEncoder(img, newStream, compression);
			}
		} catch(PdfException e) {
			throw e;
		}

		throw new PdfException(lookupStrings[31] + compression.getCodec());
	}

	/**
	 * Works on the caller's image in place. When isInvertedBilevel is true, the pixels are
	 * inverted before encoding, and the second InvertCommand in finally inverts them back. The
	 * outer catch passes every Throwable, checked or not, to sneakyThrow, which rethrows the same
	 * object without wrapping it.
	 */
	private PdfCompressedImageStreamProvider compressWithReflectedEncoder(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		try {
			InvertCommand invertCmd = new InvertCommand();
			boolean needsInvert = isInvertedBilevel(img);

			if(needsInvert) {
				invertCmd.apply(img);
			}

			// The encoder's options are set through reflection; the image is inverted back afterwards.
			try {
				ImageOutputStream output = newStream.acquire();
				// Each of the two options is applied the same way: load an enum class by name,
				// resolve the setter name with MethodNameResolver for the encoder's runtime class
				// and that parameter type, find the constant whose toString matches, and invoke
				// the setter.
				Class<?> firstOptionType = Class.forName(lookupStrings[4]);
				Method firstOptionSetter = this.jbig2Encoder.getClass().getMethod(MethodNameResolver.resolve(lookupStrings[12], this.jbig2Encoder.getClass(), new Class[]{firstOptionType}), new Class[]{firstOptionType});
				Object firstOptionValue = findEnumConstant(firstOptionType, lookupStrings[11]);
				firstOptionSetter.invoke(this.jbig2Encoder, new Object[]{firstOptionValue});
				Class<?> secondOptionType = Class.forName(lookupStrings[10]);
				Method secondOptionSetter = this.jbig2Encoder.getClass().getMethod(MethodNameResolver.resolve(lookupStrings[8], this.jbig2Encoder.getClass(), new Class[]{secondOptionType}), new Class[]{secondOptionType});
				Object secondOptionValue = findEnumConstant(secondOptionType, lookupStrings[7]);
				secondOptionSetter.invoke(this.jbig2Encoder, new Object[]{secondOptionValue});
				this.jbig2Encoder.save(output, img, null);
			} catch(IOException e) {
				PdfErrors.exception(e);
			} catch(NoSuchMethodException e) {
				// Each reflection failure becomes a PdfException whose text is a fixed prefix
				// followed by the cause's message. An IOException goes to PdfErrors.exception
				// instead.
				throw new PdfException(lookupStrings[9] + e.getMessage());
			} catch(ClassNotFoundException e) {
				throw new PdfException(lookupStrings[6] + e.getMessage());
			} catch(InvocationTargetException e) {
				throw new PdfException(lookupStrings[5] + e.getMessage());
			} catch(IllegalAccessException e) {
				throw new PdfException(lookupStrings[3] + e.getMessage());
			} finally {
				// The stream is released before the image is restored. Both steps run even when
				// setup or save throws, so the image never stays inverted after this method.
				newStream.release();
				if(needsInvert) {
					invertCmd.apply(img);
				}
			}

			return new PdfCompressedImageStreamProvider(newStream, null);
		} catch(Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Width and height are set on the writer before writeEncoded pushes the rows. The inversion
	 * flag is passed to PixelRowStream, and this method does not change the image itself.
	 */
	private PdfCompressedImageStreamProvider compressWithCcittEncoder(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamCCITT encoder = new MLPushWriteStreamCCITT();
		encoder.setHeight(img.getHeight());
		encoder.setWidth(img.getWidth());
		boolean inverted = isInvertedBilevel(img);
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, inverted, PixelOrder.GRAY));
	}

	/**
	 * Uses the same flag handling as the CCITT path, but the Flate writer is given no dimensions;
	 * compressWithRawEncoder below does the same with the raw writer.
	 */
	private PdfCompressedImageStreamProvider compressWithFlateEncoder(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		boolean inverted = isInvertedBilevel(img);
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, inverted, PixelOrder.GRAY));
	}

	private PdfCompressedImageStreamProvider compressWithRawEncoder(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamRaw encoder = new MLPushWriteStreamRaw();
		boolean inverted = isInvertedBilevel(img);
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, inverted, PixelOrder.GRAY));
	}

	// A 1bpp image whose first palette entry is the lighter one is stored inverted.
	private static boolean isInvertedBilevel(AtalaImage img) {
		try {
			// Every format other than PIXEL_1BPP_INDEXED returns false, so only bilevel images can
			// get a true flag.
			if(img.getPixelFormat() != PixelFormat.PIXEL_1BPP_INDEXED) {
				return false;
			}
		} catch(PdfException e) {
			throw e;
		}

		Palette pal = img.getPalette();

		try {
			// An image without a palette is treated as not inverted.
			if(pal == null) {
				return false;
			}
		} catch(PdfException e) {
			throw e;
		}

		// Only entries 0 and 1 are read, so the palette is expected to have at least two entries.
		Color color0 = pal.getEntry(0);
		Color color1 = pal.getEntry(1);

		try {
			// For a palette of white (255,255,255) then black (0,0,0), 255 > 0 gives true; for
			// black then white, or two entries of equal luminance, the result is false.
			if(luminance(color0) > luminance(color1)) {
				return true;
			}
		} catch(PdfException e) {
			throw e;
		}

		return false;
	}

	/**
	 * The weights 306 + 601 + 117 add up to 1024, so shifting right by 10 divides by 1024 and
	 * keeps the result in the channel range. White gives 255*1024 >> 10 = 255, and pure red
	 * (255,0,0) gives 78030 >> 10 = 76.
	 */
	private static int luminance(Color color) {
		return (color.getR() * 306 + color.getG() * 601 + color.getB() * 117) >> 10;
	}

	/**
	 * Wraps the written stream with no second stream. The split paths call copyEncoded directly
	 * and pair two streams themselves.
	 */
	private PdfCompressedImageStreamProvider writeEncoded(StoredStream newStream, MLPushWriteStream encoder, MLReadStream rowStream) {
		this.copyEncoded(newStream, encoder, rowStream);
		return new PdfCompressedImageStreamProvider(newStream, null);
	}

	/**
	 * The order matters: acquire the output, wrap an MLOutputStreamAdapter over it in the writer,
	 * then have the row source push into the writer with 1024 as the copy size. The stream is
	 * released in finally whether or not copying succeeds. An IOException goes to
	 * PdfErrors.exception, and the same stream object is returned.
	 */
	private StoredStream copyEncoded(StoredStream newStream, MLPushWriteStream encoder, MLReadStream rowStream) {
		try {
			ImageOutputStream output = newStream.acquire();
			encoder.wrap(new MLOutputStreamAdapter(output));
			rowStream.copyTo(encoder, 1024);
		} catch(IOException e) {
			PdfErrors.exception(e);
		} finally {
			newStream.release();
		}

		return newStream;
	}

	/**
	 * CMYK handles only codec cases 1 and 2, and reads rows with PixelOrder.CMYKA for both.
	 */
	private PdfCompressedImageStreamProvider compressCmyk(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		StoredStream newStream = streamProvider.makeStream();

		try {
			switch(EnumSwitchMaps.codecMap[compression.getCodec().ordinal()]) {
			case 1:
				return this.compressCmykFlate(img, newStream, compression);
			case 2:
				return this.compressCmykRaw(img, newStream, compression);
			}
		} catch(PdfException e) {
			throw e;
		}

		throw new PdfException(lookupStrings[14] + compression.getCodec().toString());
	}

	/**
	 * The 16-bit gray format reads rows with PixelOrder.GRAY_A for both Flate and raw output, and
	 * has no DCT case.
	 */
	private PdfCompressedImageStreamProvider compressGray16(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		StoredStream newStream = streamProvider.makeStream();

		try {
			switch(EnumSwitchMaps.codecMap[compression.getCodec().ordinal()]) {
			case 1:
				return this.compressGray16Flate(img, newStream, compression);
			case 2:
				return this.compressGray16Raw(img, newStream, compression);
			}
		} catch(PdfException e) {
			throw e;
		}

		throw new PdfException(lookupStrings[24] + compression.getCodec().toString());
	}

	/**
	 * compressGray8, compressBgr32 and compressBgr24 also accept codec case 5, which goes to a DCT
	 * writer.
	 */
	private PdfCompressedImageStreamProvider compressGray8(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		StoredStream newStream = streamProvider.makeStream();

		try {
			switch(EnumSwitchMaps.codecMap[compression.getCodec().ordinal()]) {
			case 1:
				return this.compressGray8Flate(img, newStream, compression);
			case 2:
				return this.compressGray8Raw(img, newStream, compression);
			case 5:
				return this.compressGray8Dct(img, newStream, compression);
			}
		} catch(PdfException e) {
			throw e;
		}

		throw new PdfException(lookupStrings[13] + compression.getCodec().toString());
	}

	private PdfCompressedImageStreamProvider compressBgr32(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		StoredStream newStream = streamProvider.makeStream();

		try {
			switch(EnumSwitchMaps.codecMap[compression.getCodec().ordinal()]) {
			case 1:
				return this.compressBgr32Flate(img, newStream, compression);
			case 2:
				return this.compressBgr32Raw(img, newStream, compression);
			case 5:
				return this.compressBgr32Dct(img, newStream, compression);
			}
		} catch(PdfException e) {
			throw e;
		}

		throw new PdfException(lookupStrings[19] + compression.getCodec().toString());
	}

	private PdfCompressedImageStreamProvider compressBgr24(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		StoredStream newStream = streamProvider.makeStream();

		try {
			switch(EnumSwitchMaps.codecMap[compression.getCodec().ordinal()]) {
			case 1:
				return this.compressBgr24Flate(img, newStream, compression);
			case 2:
				return this.compressBgr24Raw(img, newStream, compression);
			case 5:
				return this.compressBgr24Dct(img, newStream, compression);
			}
		} catch(PdfException e) {
			throw e;
		}

		throw new PdfException(lookupStrings[20] + compression.getCodec().toString());
	}

	/**
	 * channelsPerPixel must match the row order fed in: 1 with GRAY here, and 3 with RGB in the
	 * color DCT methods. The quality is read from PdfDctImageCodecDetails, so the compression
	 * details must be that type.
	 */
	private PdfCompressedImageStreamProvider compressGray8Dct(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamDCT compressor = new MLPushWriteStreamDCT();
		compressor.setChannelsPerPixel(1);
		compressor.setHeight(img.getHeight());
		compressor.setWidth(img.getWidth());
		compressor.setQuality(((PdfDctImageCodecDetails)compression.getDetails()).getQuality());
		return this.writeEncoded(newStream, compressor, new PixelRowStream(img, false, PixelOrder.GRAY));
	}

	private PdfCompressedImageStreamProvider compressGray8Raw(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamRaw encoder = new MLPushWriteStreamRaw();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.GRAY));
	}

	private PdfCompressedImageStreamProvider compressGray8Flate(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.GRAY));
	}

	private PdfCompressedImageStreamProvider compressIndexed8Raw(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamRaw encoder = new MLPushWriteStreamRaw();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.GRAY));
	}

	private PdfCompressedImageStreamProvider compressIndexed8Flate(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.GRAY));
	}

	private PdfCompressedImageStreamProvider compressIndexed4Raw(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamRaw encoder = new MLPushWriteStreamRaw();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.GRAY));
	}

	private PdfCompressedImageStreamProvider compressIndexed4Flate(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.GRAY));
	}

	private PdfCompressedImageStreamProvider compressGray16Raw(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamRaw encoder = new MLPushWriteStreamRaw();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.GRAY_A));
	}

	private PdfCompressedImageStreamProvider compressGray16Flate(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.GRAY_A));
	}

	private PdfCompressedImageStreamProvider compressCmykRaw(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamRaw encoder = new MLPushWriteStreamRaw();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.CMYKA));
	}

	private PdfCompressedImageStreamProvider compressCmykFlate(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.CMYKA));
	}

	private PdfCompressedImageStreamProvider compressBgr24Dct(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamDCT encoder = new MLPushWriteStreamDCT();
		encoder.setChannelsPerPixel(3);
		encoder.setHeight(img.getHeight());
		encoder.setWidth(img.getWidth());
		encoder.setQuality(((PdfDctImageCodecDetails)compression.getDetails()).getQuality());
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.RGB));
	}

	/**
	 * Returns the StoredStream instead of a provider so compressBgraSplitRaw can pair it with the
	 * fourth-channel stream. compressFlateRgbStored and compressDctRgbStored serve the same
	 * purpose for the other codecs.
	 */
	private StoredStream compressRawRgb(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamRaw encoder = new MLPushWriteStreamRaw();
		return this.copyEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.RGB));
	}

	/**
	 * Reads with PixelOrder.RGB, the same order the 24-bit raw, Flate and DCT paths use.
	 */
	private PdfCompressedImageStreamProvider compressBgr32Raw(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamRaw encoder = new MLPushWriteStreamRaw();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.RGB));
	}

	private StoredStream compressFlateRgbStored(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		return this.copyEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.RGB));
	}

	private PdfCompressedImageStreamProvider compressBgr32Flate(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.RGB));
	}

	private StoredStream compressDctRgbStored(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamDCT encoder = new MLPushWriteStreamDCT();
		encoder.setChannelsPerPixel(3);
		encoder.setHeight(img.getHeight());
		encoder.setWidth(img.getWidth());
		encoder.setQuality(((PdfDctImageCodecDetails)compression.getDetails()).getQuality());
		return this.copyEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.RGB));
	}

	private PdfCompressedImageStreamProvider compressBgr32Dct(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamDCT encoder = new MLPushWriteStreamDCT();
		encoder.setChannelsPerPixel(3);
		encoder.setHeight(img.getHeight());
		encoder.setWidth(img.getWidth());
		encoder.setQuality(((PdfDctImageCodecDetails)compression.getDetails()).getQuality());
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.RGB));
	}

	private PdfCompressedImageStreamProvider compressBgr24Raw(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamRaw encoder = new MLPushWriteStreamRaw();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.RGB));
	}

	private PdfCompressedImageStreamProvider compressBgr24Flate(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		return this.writeEncoded(newStream, encoder, new PixelRowStream(img, false, PixelOrder.RGB));
	}

	/**
	 * The three single-plane helpers return bare streams. Each split method calls one of them once
	 * per plane, with a fresh stream from makeStream each time.
	 */
	private StoredStream compressDctGraySingle(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamDCT compressor = new MLPushWriteStreamDCT();
		compressor.setChannelsPerPixel(1);
		compressor.setHeight(img.getHeight());
		compressor.setWidth(img.getWidth());
		compressor.setQuality(((PdfDctImageCodecDetails)compression.getDetails()).getQuality());
		return this.copyEncoded(newStream, compressor, new PixelRowStream(img, false, PixelOrder.GRAY));
	}

	private StoredStream compressGrayFlateSingle(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamFlate compressor = new MLPushWriteStreamFlate();
		return this.copyEncoded(newStream, compressor, new PixelRowStream(img, false, PixelOrder.GRAY));
	}

	private StoredStream compressRawGraySingle(AtalaImage img, StoredStream newStream, PdfImageCompression compression) {
		MLPushWriteStreamRaw compressor = new MLPushWriteStreamRaw();
		return this.copyEncoded(newStream, compressor, new PixelRowStream(img, false, PixelOrder.GRAY));
	}

	/**
	 * Each of codec cases 1, 2 and 5 writes two streams built from the result of splitChannels.
	 */
	private PdfCompressedImageStreamProvider compressGrayAlphaSplit(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		try {
			switch(EnumSwitchMaps.codecMap[compression.getCodec().ordinal()]) {
			case 1:
				return this.compressSplitFlatePair(img, streamProvider, compression);
			case 2:
				return this.compressSplitRawPair(img, streamProvider, compression);
			case 5:
				return this.compressSplitDctPair(img, streamProvider, compression);
			}
		} catch(PdfException e) {
			throw e;
		}

		throw new PdfException(lookupStrings[37] + compression.getCodec().toString());
	}

	/**
	 * splitChannels(ALL_CHANNELS) yields one image per channel. Element 0 goes to the first stream
	 * and element 1 to the second, each encoded as a single gray plane, and both are handed to the
	 * provider with true. The Flate and raw pair methods below follow the same steps.
	 */
	private PdfCompressedImageStreamProvider compressSplitDctPair(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		AtalaImage[] channels = img.splitChannels(Channels.ALL_CHANNELS);
		StoredStream gray = this.compressDctGraySingle(channels[0], streamProvider.makeStream(), compression);
		StoredStream alpha = this.compressDctGraySingle(channels[1], streamProvider.makeStream(), compression);
		return new PdfCompressedImageStreamProvider(gray, alpha, true);
	}

	private PdfCompressedImageStreamProvider compressSplitFlatePair(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		AtalaImage[] channels = img.splitChannels(Channels.ALL_CHANNELS);
		StoredStream gray = this.compressGrayFlateSingle(channels[0], streamProvider.makeStream(), compression);
		StoredStream alpha = this.compressGrayFlateSingle(channels[1], streamProvider.makeStream(), compression);
		return new PdfCompressedImageStreamProvider(gray, alpha, true);
	}

	private PdfCompressedImageStreamProvider compressSplitRawPair(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		AtalaImage[] channels = img.splitChannels(Channels.ALL_CHANNELS);
		StoredStream gray = this.compressRawGraySingle(channels[0], streamProvider.makeStream(), compression);
		StoredStream alpha = this.compressRawGraySingle(channels[1], streamProvider.makeStream(), compression);
		return new PdfCompressedImageStreamProvider(gray, alpha, true);
	}

	private PdfCompressedImageStreamProvider compressBgraSplit(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		try {
			switch(EnumSwitchMaps.codecMap[compression.getCodec().ordinal()]) {
			case 1:
				return this.compressBgraSplitFlate(img, streamProvider, compression);
			case 2:
				return this.compressBgraSplitRaw(img, streamProvider, compression);
			case 5:
				return this.compressBgraSplitDct(img, streamProvider, compression);
			}
		} catch(PdfException e) {
			throw e;
		}

		throw new PdfException(lookupStrings[25] + compression.getCodec().toString());
	}

	/**
	 * Unlike the gray pair, the first stream is encoded from the whole image with PixelOrder.RGB.
	 * Only CHANNEL_4 is split out, and element 3 of the returned array supplies the second stream.
	 * The Flate and raw variants below do the same.
	 */
	private PdfCompressedImageStreamProvider compressBgraSplitDct(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		AtalaImage[] channels = img.splitChannels(EnumSet.of(Channels.CHANNEL_4));
		StoredStream rgb = this.compressDctRgbStored(img, streamProvider.makeStream(), compression);
		StoredStream gs = this.compressDctGraySingle(channels[3], streamProvider.makeStream(), compression);
		return new PdfCompressedImageStreamProvider(rgb, gs, true);
	}

	private PdfCompressedImageStreamProvider compressBgraSplitFlate(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		AtalaImage[] channels = img.splitChannels(EnumSet.of(Channels.CHANNEL_4));
		StoredStream rgb = this.compressFlateRgbStored(img, streamProvider.makeStream(), compression);
		StoredStream gs = this.compressGrayFlateSingle(channels[3], streamProvider.makeStream(), compression);
		return new PdfCompressedImageStreamProvider(rgb, gs, true);
	}

	private PdfCompressedImageStreamProvider compressBgraSplitRaw(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		AtalaImage[] channels = img.splitChannels(EnumSet.of(Channels.CHANNEL_4));
		StoredStream rgb = this.compressRawRgb(img, streamProvider.makeStream(), compression);
		StoredStream gs = this.compressRawGraySingle(channels[3], streamProvider.makeStream(), compression);
		return new PdfCompressedImageStreamProvider(rgb, gs, true);
	}

	/**
	 * Rejects any format other than PIXEL_64BPP_BGRA. The image returned by getChangedPixelFormat
	 * is disposed in finally, after compressBgraSplit has written both streams or thrown.
	 */
	private PdfCompressedImageStreamProvider compressBgra64(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		try {
			if(img.getPixelFormat() != PixelFormat.PIXEL_64BPP_BGRA) {
				throw new IllegalArgumentException(lookupStrings[29]);
			}
		} catch(PdfException e) {
			throw e;
		}

		AtalaImage img32 = img.getChangedPixelFormat(PixelFormat.PIXEL_32BPP_BGRA);

		PdfCompressedImageStreamProvider result;
		try {
			result = this.compressBgraSplit(img32, streamProvider, compression);
		} finally {
			img32.dispose();
		}

		return result;
	}

	/**
	 * Rejects any format other than PIXEL_48BPP_BGR. The 24-bit image from getChangedPixelFormat
	 * is encoded by compressBgr24 and disposed in finally whether or not encoding succeeds.
	 */
	private PdfCompressedImageStreamProvider compressBgr48(AtalaImage img, StoredStreamProvider streamProvider, PdfImageCompression compression) {
		try {
			if(img.getPixelFormat() != PixelFormat.PIXEL_48BPP_BGR) {
				throw new IllegalArgumentException(lookupStrings[26]);
			}
		} catch(PdfException e) {
			throw e;
		}

		AtalaImage img24 = img.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);

		PdfCompressedImageStreamProvider result;
		try {
			result = this.compressBgr24(img24, streamProvider, compression);
		} finally {
			img24.dispose();
		}

		return result;
	}

	/**
	 * Builds one PdfColor per entry in index order, so list position i matches palette index i.
	 * getColors bounds the loop, and only the R, G and B values are read.
	 */
	private List<PdfColor> paletteColors(Palette palette) {
		ArrayList list = new ArrayList();

		for(int i = 0; i < palette.getColors(); ++i) {
			Color color = palette.getEntry(i);
			list.add(PdfColorFactory.fromColor(new java.awt.Color(color.getR(), color.getG(), color.getB())));
		}

		return list;
	}

	/**
	 * Looks up the property by name on the target's runtime class and sets the value. When no
	 * property is found, a PdfException is thrown whose message puts the property name between two
	 * fixed parts.
	 */
	private void setReflectedProperty(Object target, String propertyName, Class<?> expectedType, Object value) {
		PropertyAccessor reflectedProperty = PropertyAccessor.fromName(target.getClass(), propertyName);

		try {
			if(reflectedProperty != null) {
				reflectedProperty.setValue(target, value);
				return;
			}
		} catch(PdfException e) {
			throw e;
		}

		throw new PdfException(lookupStrings[21] + propertyName + lookupStrings[22]);
	}

	/**
	 * Sets the boolean property named at lookupStrings[23]; setDoubleProperty below does the same
	 * for the property at lookupStrings[34].
	 */
	private void setBooleanProperty(Object target, boolean value) {
		this.setReflectedProperty(target, lookupStrings[23], Boolean.TYPE, Boolean.valueOf(value));
	}

	private void setDoubleProperty(Object target, double value) {
		this.setReflectedProperty(target, lookupStrings[34], Double.TYPE, Double.valueOf(value));
	}

	/**
	 * Loads the enum class named at lookupStrings[0] and finds the constant by name. Any failure
	 * while loading or searching is wrapped in a PdfException. The constant is then stored in the
	 * property named at lookupStrings[2].
	 */
	private void setEnumProperty(Object target, String value) {
		Class enumType = null;
		Object enumValue = null;

		try {
			enumType = Class.forName(lookupStrings[0]);
			enumValue = findEnumConstant(enumType, value);
		} catch(Exception e) {
			throw new PdfException(lookupStrings[1] + e.getMessage());
		}

		this.setReflectedProperty(target, lookupStrings[2], enumType, enumValue);
	}

	/**
	 * Searches the constants in order, compares value with each constant's toString, and returns
	 * the first match, or null when none matches. enumType must be an enum class, because
	 * getEnumConstants returns null for any other class. value must not be null.
	 */
	static Object findEnumConstant(Class<?> enumType, String value) {
		Object[] constants = enumType.getEnumConstants();

		for(int i = 0; i < constants.length; ++i) {
			Object constant = constants[i];

			try {
				if(value.equals(constant.toString())) {
					return constant;
				}
			} catch(PdfException e) {
				throw e;
			}
		}

		return null;
	}

	/**
	 * Because generic casts are erased, the cast to T does nothing at run time and the original
	 * throwable is thrown unchanged. The method still needs no throws clause for checked types.
	 * The RuntimeException return type only lets callers write "throw sneakyThrow(t)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Strings are stored XOR-masked with a repeating five-value key.
	private static String decode(String encoded) {
		// Because XOR undoes itself, passing a result through decode again returns the original
		// input. The result is interned, so equal strings share one instance.
		char[] chars = encoded.toCharArray();

		for(int i = 0; i < chars.length; ++i) {
			int key;
			switch(i % 5) {
			case 0:
				key = 67;
				break;
			case 1:
				key = 68;
				break;
			case 2:
				key = 33;
				break;
			case 3:
				key = 77;
				break;
			default:
				key = 90;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}

		return new String(chars).intern();
	}

	/**
	 * Null unless supplied through the constructor. compressJpx sets properties on this object, so
	 * every compress call on the same instance shares those settings.
	 */
	private ImageEncoder jpxEncoder;
	/**
	 * Null unless supplied through the constructor. compressWithReflectedEncoder sets its two
	 * options through reflective setters on each use.
	 */
	private ImageEncoder jbig2Encoder;
	/**
	 * Holds 40 entries read by fixed index, for messages and for class, method, property and
	 * constant names. The static initializer fills it before any member of the class can run.
	 */
	private static final String[] lookupStrings;

	static {
		// Every literal is passed through decode in place. The array is assigned to lookupStrings
		// only after all 40 entries are done, so no reader sees a partly filled table.
		String[] tmp = new String[40];
		tmp[0] = "";
		tmp[1] = "";
		tmp[2] = "";
		tmp[3] = "";
		tmp[4] = "";
		tmp[5] = "";
		tmp[6] = "";
		tmp[7] = "";
		tmp[8] = "";
		tmp[9] = "";
		tmp[10] = "";
		tmp[11] = "";
		tmp[12] = "";
		tmp[13] = "";
		tmp[14] = "";
		tmp[15] = "";
		tmp[16] = "";
		tmp[17] = "";
		tmp[18] = "";
		tmp[19] = "";
		tmp[20] = "";
		tmp[21] = "";
		tmp[22] = "";
		tmp[23] = "";
		tmp[24] = "";
		tmp[25] = "";
		tmp[26] = "";
		tmp[27] = "";
		tmp[28] = "";
		tmp[29] = "";
		tmp[30] = "";
		tmp[31] = "";
		tmp[32] = "";
		tmp[33] = "";
		tmp[34] = "";
		tmp[35] = "";
		tmp[36] = "";
		tmp[37] = "";
		tmp[38] = "";
		tmp[39] = "";
		for(int i = 0; i < tmp.length; ++i) {
			tmp[i] = decode(tmp[i]);
		}
		lookupStrings = tmp;
	}
}
