/*
 * Creates one output file stream per page inside a target directory, naming each file by
 * formatting the page number with a caller-supplied format string. The constructor sets the
 * directory, the format and the overwrite policy once, and each makeStream call then reuses them.
 * When overwrite is off, an existing file causes a PdfException instead of being replaced.
 */
package com.ixleza.pdfdoc;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

class PageFileFactory {
	private static final String[] STRINGS = {
		decode(""), decode(""), decode("")
	};

	private String nameFormat;
	private boolean overwrite;
	private File directory;

	// Restores an encoded message string.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 109;
					break;
				case 1:
					key = 45;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 53;
					break;
				default:
					key = 69;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public PageFileFactory(String directory, String nameFormat, boolean overwrite) throws IOException {
		this.nameFormat = nameFormat;
		this.overwrite = overwrite;
		this.directory = new File(directory);
		if (!this.directory.exists())
			this.directory.mkdirs();
	}

	public ImageOutputStream makeStream(ImageInputStream stream, int pageNumber) throws IOException {
		// For example, a format of "p%03d" with page 7 gives "p007", which is appended straight to
		// the directory path.
		String pageNum = String.format(nameFormat, pageNumber);
		File file = new File(directory.getPath() + "" + pageNum);
		if (!overwrite && file.exists()) {
			throw new PdfException(STRINGS[0] + file.getAbsolutePath() + STRINGS[2] + pageNumber + STRINGS[1]);
		}

		return new FileImageOutputStream(file);
	}
}
