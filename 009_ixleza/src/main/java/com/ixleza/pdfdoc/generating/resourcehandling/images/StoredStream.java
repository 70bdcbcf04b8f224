/*
 * Hands out one ImageOutputStream to several users at once by counting them, and gives subclasses
 * a single disposal routine. The first acquire, made while the count is zero, opens the stream
 * through llAquire. Every acquire rewinds it to position 0 and adds one to the count. Each release
 * takes one off, and when the count drops to zero the stream goes back through llRelease. Every
 * acquire must be matched by exactly one release.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.shared.Disposable;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

public abstract class StoredStream implements Disposable {
	private boolean disposed = false;
	
	public void dispose() {
		dispose(true);
	}
	
	/**
	 * The flag makes disposal run once, so later calls do nothing. Managed resources are freed
	 * only when disposing is true, while unmanaged ones are freed in both cases.
	 */
	protected void dispose(boolean disposing) {
		if (disposed) return;
		if (disposing) {
			disposeManagedResources();
		}
		disposeUnmanagedResources();
		disposed = true;
	}
	
	protected void disposeManagedResources() {
	}
	
	protected void disposeUnmanagedResources() {
	}

	
	
	protected abstract ImageOutputStream llAquire();
	
	protected abstract void llRelease(ImageOutputStream stream);


	private ImageOutputStream stream;
	int openCount;

	/**
	 * Every holder gets the same stream object, so seeking back to 0 also moves the position for
	 * anyone who acquired it earlier.
	 */
	public ImageOutputStream acquire() throws IOException {
		if (openCount == 0)
			stream = llAquire();
		stream.seek(0);
		++openCount;
		return stream;
	}

	public void release() {
		// Releasing more often than acquiring throws. For example, two acquires and then two
		// releases take the count to 1 and then 0, and only the second release closes the stream.
		if (openCount <= 0)
			throw new PdfException(message);
		--openCount;
		if (openCount == 0) {
			llRelease(stream);
			stream = null;
		}
	}


	public abstract boolean canCloseStream();

	private static final String message;

	static {
		message = decode("");
	}

	// Strings are stored XOR-masked with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 39;
				break;
			case 1:
				mask = 60;
				break;
			case 2:
				mask = 32;
				break;
			case 3:
				mask = 55;
				break;
			default:
				mask = 64;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
