/*
 * Backs a StoredStream with a temporary file that is created in the constructor. Each acquire
 * cycle opens a FileImageOutputStream on the saved path, and the last release closes it again. The
 * path is kept so that the same file can be reopened after it has been closed. Disposing closes
 * any stream that is still open and then deletes the file.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

@AtalaInternal
class TempFileStream extends StoredStream {
	FileImageOutputStream output;
	File tempFile;
	String path;
	final TempFileStreamProvider provider;
	
	public TempFileStream(TempFileStreamProvider provider) throws IOException {
		this.provider = provider;
		// Any IOException from creating the file is passed on to whoever called the constructor.
		tempFile = File.createTempFile(UUID.randomUUID().toString(), messages[2]);
		path = tempFile.getAbsolutePath();
	}
	
	@Override
	protected ImageOutputStream llAquire() {
		// A stream that is already open is returned as it is. Opening one goes through
		// PdfErrors.exception on failure, and the path is added to the message.
		if (output == null)
			try {
				tempFile = new File(path);
				// FileImageOutputStream opens the file for reading and writing without truncating
				// it. Data written in an earlier cycle is therefore still there, and acquire
				// starts each cycle at offset 0.
				output = new FileImageOutputStream(tempFile);
			} catch (IOException e) {
				PdfErrors.exception(messages[4] + path, e);
			}
		
		return output;
	}

	@Override
	protected void llRelease(ImageOutputStream stream) {
		
		// Only the stream this object handed out may be released through it.
		if (stream != output)
			throw new PdfException(messages[1]);
		
		try {
			output.close();
		} catch (IOException e) {
			PdfErrors.exception(messages[0], e);
		}
		// Clearing the field lets the next llAquire reopen the file at the same path.
		output = null;
	}

	@Override
	public boolean canCloseStream() {
		return false;
	}

	@Override
	protected void disposeManagedResources() {
		// This step runs only for dispose(true). The file is deleted after any open stream has
		// been closed.
		if (output != null) {
			
			try {
				output.close();
				output = null;
			} catch (IOException e) {
				PdfErrors.exception(messages[3] + path, e);
			}
		}
		tempFile.delete();
	}

	public final String getPath() {return path;}

	private static final String[] messages;
	
	static {
		messages = new String[] {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode("")
		};
	}

	// Strings are stored XOR-masked with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 95;
				break;
			case 1:
				mask = 107;
				break;
			case 2:
				mask = 41;
				break;
			case 3:
				mask = 57;
				break;
			default:
				mask = 123;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
