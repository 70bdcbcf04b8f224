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
	public void toStream(ObjectEntry objectentry, PdfDocumentWriter _pdwriter) {
		super.toStream(objectentry, _pdwriter);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof IccBasedStream))
			return false;
		IccBasedStream iccbasedstream = (IccBasedStream) obj;
		if (components == iccbasedstream.components
				&& alternate == iccbasedstream.alternate
				&& Arrays.equals(this.range, iccbasedstream.range)
				&& rawStreamHashesMatch(iccbasedstream)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return components + alternate.value() + Arrays.hashCode(range);
	}

	@Override
	public void initializeFromPdfDictionary(FieldParent fieldparent) {
		if (fieldparent instanceof PdfStream) {
			PdfStream pdfstream = (PdfStream) fieldparent;
			setDecodeParms(pdfstream.getDecodeParms());
			setF(pdfstream.getF());
			setFDecodeParms(pdfstream.getFDecodeParms());
			setFFilter(pdfstream.getFFilter());
			setFilter(pdfstream.getFilter());
			setStream(pdfstream.getStream());
			setLength(pdfstream.getLength());
			setOffset(pdfstream.getOffset());
		}
		PdfNumber pdfnumber2 = (PdfNumber) fieldparent.getExtraEntries().get("");
		components = pdfnumber2 == null ? 1 : pdfnumber2.getIValue();
		updateColorSpace();
		Object obj = fieldparent.getExtraEntries().get(entryKey);
		if (obj != null && obj instanceof String) {
			ColorSpaceType colorspacetype = ColorSpaceType.NONE
					.valueof((String) obj);
			if (colorspacetype != null) {
				alternate = colorspacetype;
			}
		}

	}

	private void updateColorSpace() {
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
		return ColorSpaceType.ICC_BASED;
	}

	@PdfProperty
	public final int getN() {
		return components;
	}

	public final void setN(int i) {
		components = i;
		updateColorSpace();
	}

	@PdfProperty(flags = 12)
	public final ColorSpaceType getAlternate() {
		return alternate;
	}

	public final void setAlternate(ColorSpaceType colorspacetype) {
		alternate = colorspacetype;
	}

	public static ColorSpaceType defaultAlternate() {
		return ColorSpaceType.NONE;
	}

	@PdfProperty(flags = 4)
	public final double[] getRange() {
		return range;
	}

	public final void setRange(double adouble[]) {
		range = adouble;
	}

	@PdfProperty(flags = 4, version = 1.4)
	public final PdfStream getMetadata() {
		return metadata;
	}

	public final void setMetadata(PdfStream pdfstream) {
		metadata = pdfstream;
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
