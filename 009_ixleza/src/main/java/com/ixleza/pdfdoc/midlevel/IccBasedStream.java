/*
 * Models an ICCBased colour space stream: a component count N, an Alternate colour space derived
 * from it, an optional Range and Metadata. initializeFromPdfDictionary copies the stream fields
 * from a parsed dictionary, then reads N and an optional alternate name from its extra entries.
 * setN and the parser both pass through updateColorSpace, which resets Alternate, so an explicit
 * alternate must be set after N.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.Arrays;

/**
 * An ICCBased colour space stream.
 */
@AtalaInternal
public class IccBasedStream extends PdfStream implements ColorSpaceSource {
	private int components;
	private ColorSpaceType alternate;
	private double range[];
	private PdfStream metadata;

	public IccBasedStream() {
		components = 1;
		alternate = ColorSpaceType.DEVICE_GRAY;
		range = null;
		metadata = null;
	}

	@Override
	public void toStream(ObjectEntry entry, PdfDocumentWriter writer) {
		super.toStream(entry, writer);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof IccBasedStream))
			return false;
		IccBasedStream other = (IccBasedStream) obj;
		// Stream contents are compared through rawStreamHashesMatch, while hashCode uses only N,
		// Alternate and Range, so equal objects still hash alike.
		if (components == other.components
				&& alternate == other.alternate
				&& Arrays.equals(this.range, other.range)
				&& rawStreamHashesMatch(other)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode gives 0 for a null Range.
		return components + alternate.value() + Arrays.hashCode(range);
	}

	@Override
	public void initializeFromPdfDictionary(FieldParent dictionary) {
		if (dictionary instanceof PdfStream) {
			PdfStream pdfstream = (PdfStream) dictionary;
			setDecodeParms(pdfstream.getDecodeParms());
			setF(pdfstream.getF());
			setFDecodeParms(pdfstream.getFDecodeParms());
			setFFilter(pdfstream.getFFilter());
			setFilter(pdfstream.getFilter());
			setStream(pdfstream.getStream());
			setLength(pdfstream.getLength());
			setOffset(pdfstream.getOffset());
		}
		PdfNumber count = (PdfNumber) dictionary.getExtraEntries().get("");
		// A missing count falls back to one component.
		components = count == null ? 1 : count.getIValue();
		// Runs before the alternate lookup below, so an alternate named in the dictionary
		// overrides the derived one.
		updateColorSpace();
		Object obj = dictionary.getExtraEntries().get(entryKey);
		if (obj != null && obj instanceof String) {
			ColorSpaceType colorSpace = ColorSpaceType.NONE
					.valueof((String) obj);
			// Unknown names leave the derived alternate in place.
			if (colorSpace != null) {
				alternate = colorSpace;
			}
		}

	}

	private void updateColorSpace() {
		// Only 3 and 4 are kept; any other count, for example 2, becomes 1 with DeviceGray.
		switch (components) {
		case 1:
		default:
			components = 1;
			alternate = ColorSpaceType.DEVICE_GRAY;
			break;

		case 3:
			alternate = ColorSpaceType.DEVICE_RGB;
			break;

		case 4:
			alternate = ColorSpaceType.DEVICE_CMYK;
			break;
		}
	}

	@Override
	public int getComponents() {
		return components;
	}

	@Override
	public ColorSpaceType getColorSpace() {
		// Always ICC_BASED; getAlternate holds the fallback space.
		return ColorSpaceType.ICC_BASED;
	}

	@PdfProperty
	public final int getN() {
		return components;
	}

	public final void setN(int value) {
		components = value;
		updateColorSpace();
	}

	@PdfProperty(flags = 12)
	public final ColorSpaceType getAlternate() {
		return alternate;
	}

	public final void setAlternate(ColorSpaceType value) {
		alternate = value;
	}

	public static ColorSpaceType defaultAlternate() {
		return ColorSpaceType.NONE;
	}

	@PdfProperty(flags = 4)
	public final double[] getRange() {
		// The array is returned as stored, so changes made by the caller show through here.
		return range;
	}

	public final void setRange(double value[]) {
		range = value;
	}

	@PdfProperty(flags = 4, version = 1.4)
	public final PdfStream getMetadata() {
		return metadata;
	}

	public final void setMetadata(PdfStream value) {
		metadata = value;
	}

	@PdfProperty(flags = 12)
	public final ColorSpaceType getAtalCS() {
		return ColorSpaceType.ICC_BASED;
	}

	private static final String entryKey;

	static {
		// XOR-decode the obfuscated dictionary key
		String string = "";
		char[] cs = new String(string).toCharArray();
		for (int j = 0; j < cs.length; j++) {
			int l = 0;
			switch (j % 5) {
			case 0:
				l = 0x70;
				break;
			case 1:
				l = 0x5F;
				break;
			case 2:
				l = 0x41;
				break;
			case 3:
				l = 0x68;
				break;
			case 4:
				l = 0x7F;
				break;
			}
			cs[j] ^= (char) l;
		}
		string = new String(cs);
		entryKey = string.intern();
	}
}
