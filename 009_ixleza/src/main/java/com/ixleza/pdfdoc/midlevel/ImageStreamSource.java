/*
 * Adapts an ImageInputStream as the source end of a pull pipeline. Each pull returns the stream's
 * next byte. A reset seeks back to the position the stream held when this source was built, so the
 * same bytes can be read again.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class ImageStreamSource extends PipelineStage {
	ImageInputStream input;
	long startPosition;
	private static final String[] messages = decode(new String[] { "", "", "" });

	// XOR-decodes the message table with a repeating five-value key.
	private static String[] decode(String[] encoded) {
		String[] result = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ keyAt(k));
			}
			result[n] = new String(chars).intern();
		}
		return result;
	}

	private static int keyAt(int index) {
		switch (index % 5) {
			case 0:
				return 112;
			case 1:
				return 91;
			case 2:
				return 9;
			case 3:
				return 20;
			default:
				return 111;
		}
	}

	/**
	 * Records the stream's current position, not zero, so reset replays from wherever the caller
	 * had placed the stream. A null stream, or a failing position query, throws here.
	 */
	public ImageStreamSource(ImageInputStream stream) {
		if (stream == null)
			throw new IllegalArgumentException(messages[1]);
		input = stream;
		try {
			startPosition = input.getStreamPosition();
		} catch (IOException e) {
			throw new PdfException(messages[2] + e.getMessage());
		}
	}

	/**
	 * A source cannot sit downstream of another stage, so wrap on it always ends in a
	 * PdfException.
	 */
	protected void onWrap() {
		throw new PdfException(messages[0]);
	}

	protected void onBegin() {
        // NOP
	}

	protected void onEnd() {
        // NOP
	}

	/**
	 * A failed seek reports false, and PipelineStage.reset turns that into a PdfException.
	 */
	protected boolean onReset() {
		boolean result = true;
		try {
			input.seek(startPosition);
		}
		catch (IOException ex) {
			result = false;
		}
		return result;
	}

	/**
	 * Passes through -1 at end of stream, which the pull loops treat as the end of data.
	 */
	protected int onPull() throws IOException { return input.read(); }
}
