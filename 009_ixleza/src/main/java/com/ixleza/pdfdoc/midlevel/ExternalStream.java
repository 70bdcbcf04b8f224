/*
 * Represents a PDF stream whose bytes come, at write time, from a file path or from a
 * caller-supplied ImageInputStream. The path and stream constructors record the source and set
 * Length1 to its size. The stream constructor also sums every byte into byteSum, which equals and
 * fontStreamsMatch use as a cheap content check. Unless a stream was already set, toStream
 * installs the source as the base stream for one write only, then clears it and zeroes Length.
 */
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
	/**
	 * Sum of all byte values of inputStream, computed once at construction; for bytes 1, 255 and 3
	 * it is 259.
	 */
	private int byteSum;
	private ImageInputStream inputStream;
	private PdfStream metadata;

	public ExternalStream() {
		length1 = -1;
		length2 = -1;
		length3 = -1;
		metadata = null;
	}

	public ExternalStream(String path) {
		length1 = -1;
		length2 = -1;
		length3 = -1;
		metadata = null;
		filePath = path;
		File file = new File(path);
		setLength1((int) file.length());
	}

	public ExternalStream(ImageInputStream stream) {
		this(stream, false);
	}

	public ExternalStream(ImageInputStream stream, boolean compress) {
		length1 = -1;
		length2 = -1;
		length3 = -1;
		metadata = null;
		inputStream = stream;
		// Summing reads the stream to its end, so sumBytes seeks back to 0 afterwards, ready for
		// the later write.
		byteSum = sumBytes(stream);
		try {
			setLength1((int) stream.length());
		} catch (IOException _ex) {
			PdfErrors.exception(messages[0], _ex);
		}
		if (compress) {
			if (getFilter() == null)
				setFilter(new KidsList());
			getFilter().add(FilterNames.FLATE_DECODE);
		}
	}

	private int sumBytes(ImageInputStream stream) {
		int sum;
		int b;
		int result;
		result = 0;
		sum = 0;
		// message logged if rewinding fails; depends on how the summing ended
		String rewindMessage = messages[2];
		try {
			stream.seek(0L);
			while ((b = stream.read()) >= 0)
				sum += b;
			result = sum;
			rewindMessage = messages[1];
		} catch (IOException e) {
			PdfErrors.exception(messages[4], e);
			rewindMessage = messages[3];
		} finally {
			try {
				stream.seek(0L);
			} catch (IOException e) {
				PdfErrors.exception(rewindMessage, e);
			}
		}
		// On a read failure the partial sum is discarded and 0 is returned, because result is only
		// assigned after the loop completes.
		return result;

	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		ExternalStream other = (ExternalStream) TypeCaster.as(obj,
				ExternalStream.class);
		if (other == null)
			return false;

		if (length1 != other.length1
				|| length2 != other.length2
				|| length3 != other.length3)
			return false;
		// With an input stream, matching byte sums are enough and the base class comparison is the
		// fallback; without one, only the base class decides.
		if (inputStream != null) {
			return byteSum == other.byteSum || super.equals(obj);
		} else {
			return super.equals(obj);
		}

	}

	public boolean fontStreamsMatch(ExternalStream other) {
		boolean matches = false;
		if (other != null) {
			if (length1 == other.length1
					&& length2 == other.length2
					&& length3 == other.length3) {
				if (inputStream != null) {
					matches = byteSum == other.byteSum || super.equals(other);
				} else {
					// Without an input stream there is no byte sum, so only the raw stream hashes
					// are compared.
					matches = rawStreamHashesMatch(other);
				}
			}
		}
		return matches;
	}

	@Override
	public int hashCode() {
		// Without a path the hash is the sum of the three lengths: a 100-byte stream with Length2
		// and Length3 still -1 hashes to 98.
		if (filePath != null)
			return filePath.hashCode();
		else
			return length1 + length2 + length3;
	}

	@Override
	public void toStream(ObjectEntry entry, PdfDocumentWriter writer) {
		// A stream set directly on the base class is written as is, and the external source is
		// ignored.
		if (getStream() != null) {
			super.toStream(entry, writer);
			return;
		}
		if (filePath != null) {
			FileImageInputStream fileStream;
			fileStream = null;
			try {
				// The file is opened afresh on every write and closed in the finally block, so no
				// handle is kept between writes.
				fileStream = new FileImageInputStream(new File(
						filePath));
				setStream(fileStream);
				int length = getLength().getIValue();
				setLength1(length);
				super.toStream(entry, writer);
			} catch (IOException e) {

			} finally {
				if (fileStream != null)
					try {
						fileStream.close();
					} catch (IOException e) {

					}
				// Zeroing Length and clearing the stream sends the next call back through this
				// branch instead of the early return above.
				setLength(new PdfNumber(0));
				setStream(null);
			}
		} else if (inputStream != null) {
			try {
				// The caller's stream is used for this write only; afterwards it is cleared from
				// the base stream but not closed.
				setStream(inputStream);
				int length = getLength().getIValue();
				setLength1(length);
				super.toStream(entry, writer);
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

	public final void setLength1(int value) {
		length1 = value;
	}

	@PdfProperty(flags = 4)
	public final int getLength2() {
		return length2;
	}

	public final void setLength2(int value) {
		length2 = value;
	}

	@PdfProperty(flags = 4)
	public final int getLength3() {
		return length3;
	}

	public final void setLength3(int value) {
		length3 = value;
	}

	@PdfProperty(flags = 5, version = 1.4)
	public final PdfStream getMetadata() {
		return metadata;
	}

	public final void setMetadata(PdfStream value) {
		metadata = value;
	}

	/**
	 * Indexed 0 to 5: 0 for a failed length query, 1 to 4 in sumBytes, and 5 when toStream has no
	 * source.
	 */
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
