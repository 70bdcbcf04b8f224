/*
 * Base of a push-driven byte pipeline: callers hand bytes to push, each stage handles them in
 * onPush, and wrap links it to a downstream stage in _next. begin and end walk the chain
 * downstream, and end sums the long counts returned by each stage's onEnd. An _open flag, set at
 * construction and cleared by end, makes push and begin throw afterward, and reset reopens a
 * closed stage whose onReset succeeds. The copy helpers feed an ImageInputStream through the chain
 * in 1024-byte chunks and return the push results plus the end total.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public abstract class PushStage {

	private PushStage _next;
	private boolean _open = true;
	private static final String[] messages = decode(new String[] { "", "", "", "" });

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
				return 48;
			case 1:
				return 37;
			case 2:
				return 101;
			case 3:
				return 56;
			default:
				return 106;
		}
	}

	/**
	 * A second link throws. Unlike PipelineStage.wrap, there is no subclass hook, and the next
	 * stage is only recorded.
	 */
	public void wrap(PushStage next) {
		if (_next != null)
			throw new IllegalArgumentException(messages[2]);
		_next = next;
	}

	protected final PushStage getNext() {
		return _next;
	}

    /**
     * Reads until the stream returns 0 or -1, pushing each chunk. The finally block ends the chain
     * even when a read or push throws, but its count is added to the result only on a normal exit.
     */
    public long copy(ImageInputStream input) throws IOException {
        byte[] buff = new byte[1024];
        long tally = 0;
        begin();
        try {
            while (true) {
                int amt = input.read(buff);
                if (amt <= 0)
                    break;
                tally += push(buff, 0, amt);
            }
        }
        finally {
            tally += end();
        }
        return tally;
    }
    
	/**
	 * Copies exactly the given number of bytes, at most 1024 per read, so 2500 is read as 1024,
	 * 1024 and 452. If the stream runs dry early, the chain is ended and an IOException is thrown.
	 * A count of 0 or less reads nothing but still begins and ends the chain.
	 */
	public long copy(ImageInputStream input, int bytes) throws IOException {
		byte[] buff = new byte[1024];
		long tally = 0;
		begin();
		while (bytes > 0) {
			int amt = input.read(buff, 0, Math.min(buff.length, bytes));
			if (amt <= 0) {
				end();
				throw new IOException(messages[1]);
			}
			bytes -= amt;
			tally += push(buff, 0, amt);
		}
		return tally + end();
	}

	public final int push(byte[] array, int offs, int len) throws IOException {
		if (!_open)
			throw new PdfException(messages[0]);
		return onPush(array, offs, len);
	}

	public final int push(byte[] array) throws IOException {
		return push(array, 0, array.length);
	}

	protected abstract int onPush(byte[] array, int offs, int len) throws IOException;

	public final void begin() {
		if (!_open)
			throw new PdfException(messages[3]);
		onBegin();
		if (_next != null)
			_next.begin();
	}

	protected abstract void onBegin();

	/**
	 * There is no _open check here, so a second end runs onEnd again. The next stage ends after
	 * this one.
	 */
	public final long end() {
		long result = 0;
		result = onEnd();
		_open = false;
		if (_next != null)
			result += _next.end();
		return result;
	}

	protected abstract long onEnd();

	/**
	 * Returns at once for a stage that is still open, which also skips resetting downstream
	 * stages. A failed onReset leaves this stage closed but still resets the stages downstream.
	 */
	public final void reset() {
		if (_open)
			return;
		if (onReset()) {
			_open = true;
		}
		if (_next != null)
			_next.reset();
	}

	protected abstract boolean onReset();
}
