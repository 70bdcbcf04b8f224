package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.KidsList;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * A PDF stream whose data is taken from an external image input stream.
 */
@AtalaInternal
public class ExternalStream extends PdfStream {
	private int length1;
	private int length2;
	private int length3;
	private String filePath;
	private int byteSum;
	private ImageInputStream inputStream;
	private PdfStream metadata;

	public ExternalStream() {
		length1 = -1;
		length2 = -1;
		length3 = -1;
		metadata = null;
	}

	public ExternalStream(String string) {
		length1 = -1;
		length2 = -1;
		length3 = -1;
		metadata = null;
		filePath = string;
		File file = new File(string);
		setLength1((int) file.length());
	}

	public ExternalStream(ImageInputStream imageinputstream) {
		this(imageinputstream, false);
	}

	public ExternalStream(ImageInputStream imageinputstream, boolean flag) {
		length1 = -1;
		length2 = -1;
		length3 = -1;
		metadata = null;
		inputStream = imageinputstream;
		byteSum = sumBytes(imageinputstream);
		try {
			setLength1((int) imageinputstream.length());
		} catch (IOException _ex) {
			PdfErrors.exception(messages[0], _ex);
		}
		if (flag) {
			if (getFilter() == null)
				setFilter(new KidsList());
			getFilter().add(FilterNames.FLATE_DECODE);
		}
	}

	private int sumBytes(ImageInputStream imageinputstream) {
		int i;
		int j;
		int k;
		k = 0;
		i = 0;
		// message logged if rewinding fails; depends on how the summing ended
		String rewindMessage = messages[2];
		try {
			imageinputstream.seek(0L);
			while ((j = imageinputstream.read()) >= 0)
				i += j;
			k = i;
			rewindMessage = messages[1];
		} catch (IOException ioexception) {
			PdfErrors.exception(messages[4], ioexception);
			rewindMessage = messages[3];
		} finally {
			try {
				imageinputstream.seek(0L);
			} catch (IOException ioexception1) {
				PdfErrors.exception(rewindMessage, ioexception1);
			}
		}
		return k;

	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		ExternalStream externalstream = (ExternalStream) TypeCaster.as(obj,
				ExternalStream.class);
		if (externalstream == null)
			return false;

		if (length1 != externalstream.length1
				|| length2 != externalstream.length2
				|| length3 != externalstream.length3)
			return false;
		if (inputStream != null) {
			return byteSum == externalstream.byteSum || super.equals(obj);
		} else {
			return super.equals(obj);
		}

	}

	public boolean fontStreamsMatch(ExternalStream externalstream) {
		boolean flag = false;
		if (externalstream != null) {
			if (length1 == externalstream.length1
					&& length2 == externalstream.length2
					&& length3 == externalstream.length3) {
				if (inputStream != null) {
					flag = byteSum == externalstream.byteSum || super.equals(externalstream);
				} else {
					flag = rawStreamHashesMatch(externalstream);
				}
			}
		}
		return flag;
	}

	@Override
	public int hashCode() {
		if (filePath != null)
			return filePath.hashCode();
		else
			return length1 + length2 + length3;
	}

	@Override
	public void toStream(ObjectEntry objectentry, PdfDocumentWriter _pdwriter) {
		if (getStream() != null) {
			super.toStream(objectentry, _pdwriter);
			return;
		}
		if (filePath != null) {
			FileImageInputStream fileimageinputstream;
			fileimageinputstream = null;
			try {
				fileimageinputstream = new FileImageInputStream(new File(
						filePath));
				setStream(fileimageinputstream);
				int length = getLength().getIValue();
				setLength1(length);
				super.toStream(objectentry, _pdwriter);
			} catch (IOException ioexception) {

			} finally {
				if (fileimageinputstream != null)
					try {
						fileimageinputstream.close();
					} catch (IOException ioexception2) {

					}
				setLength(new PdfNumber(0));
				setStream(null);
			}
		} else if (inputStream != null) {
			try {
				setStream(inputStream);
				int length = getLength().getIValue();
				setLength1(length);
				super.toStream(objectentry, _pdwriter);
			} finally {
				setLength(new PdfNumber(0));
				setStream(null);
			}
		} else {
			throw new PdfException(messages[5]);
		}
	}

	@PdfProperty(flags = 4)
	public final int getLength1() {
		return length1;
	}

	public final void setLength1(int i) {
		length1 = i;
	}

	@PdfProperty(flags = 4)
	public final int getLength2() {
		return length2;
	}

	public final void setLength2(int i) {
		length2 = i;
	}

	@PdfProperty(flags = 4)
	public final int getLength3() {
		return length3;
	}

	public final void setLength3(int i) {
		length3 = i;
	}

	@PdfProperty(flags = 5, version = 1.4)
	public final PdfStream getMetadata() {
		return metadata;
	}

	public final void setMetadata(PdfStream pdfstream) {
		metadata = pdfstream;
	}

	private static final String[] messages;

	static {
		// XOR-decode the obfuscated message strings
		String[] keys = { "", "", "", "", "", "" };
		String[] result = new String[6];
		for (int n = 0; n < keys.length; n++) {
			char[] kcs = keys[n].toCharArray();
			for (int i = 0; i < kcs.length; i++) {
				int seed = 0;
				switch (i % 5) {
				case 0:
					seed = 0x20;
					break;
				case 1:
					seed = 0x13;
					break;
				case 2:
					seed = 0x46;
					break;
				case 3:
					seed = 0x44;
					break;
				case 4:
					seed = 0x02;
					break;
				}
				kcs[i] ^= (char) seed;
			}
			result[n] = new String(kcs).intern();
		}
		messages = result;
	}

}
