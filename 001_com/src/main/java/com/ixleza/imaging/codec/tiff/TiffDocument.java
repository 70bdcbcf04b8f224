/*
 * Represents a multi-page TIFF as an ordered list of page references, each naming a source stream
 * and a frame index, and writes those pages out as a new file. Constructors check the license,
 * validate the stream as TIFF, rewind it, then load one TiffPage per frame through TiffDecoder.
 * The stream stays open until close is called. Saving reads each distinct source stream once into
 * a TiffFile, copies the referenced frames in page order into a fresh TiffFile and writes it. The
 * combine overloads build a document from the first input, append the pages of the others, and
 * save the result, so every input must stay open until saving ends.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.TiffDecoder;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class TiffDocument implements Closeable {

	/**
	 * The order of pages here is the order of images in any saved output.
	 */
	private TiffPageCollection pages = new TiffPageCollection();

	/**
	 * The stream the pages were loaded from; it is null after the empty constructor, and close
	 * then does nothing.
	 */
	private ImageInputStream input;

	/*
	 * Create an empty TiffDocument object
	 */

	public TiffDocument() {
		ImagingProduct.checkLicense();
	}

	/*
	 * Create a TiffDocument object from the given data source. The TIFF document
	 * data will be read from absoluteFilePath.
	 */

	public TiffDocument(String absoluteFilePath) throws IOException {
		ImagingProduct.checkLicense();

		if (absoluteFilePath == null) {
			throw new IllegalArgumentException(strings[2]);
		}

		// This document owns the stream it opens here, and close releases it.
		input = new FileImageInputStream(new File(absoluteFilePath));
		// isValidTiff rewinds the stream to 0, so loadPages reads from the start.
		if (!isValidTiff(input)) {
			input.close();
			throw new IllegalArgumentException(strings[1]);
		}

		try {
			loadPages();
		} catch (IOException | RuntimeException e) {
			input.close();
			throw e;
		}
	}
	/**
	 * Holds the messages for argument and validation errors, indexed by their call sites, and is
	 * decoded once at class load with a cycling five-value key.
	 */
	private static final String[] strings;

	// each message is stored XOR-masked with a repeating five-value key
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int offset = 0;
			while (offset < chars.length) {
				int mask;
				switch (offset % 5) {
					case 0:
						mask = 57;
						break;
					case 1:
						mask = 56;
						break;
					case 2:
						mask = 10;
						break;
					case 3:
						mask = 58;
						break;
					default:
						mask = 126;
						break;
				}
				chars[offset] = (char) (chars[offset] ^ mask);
				offset++;
			}
			decoded[n] = new String(chars).intern();
		}
		strings = decoded;
	}

	/*
	 * Create a TiffDocument from given ImageInputStream.
	 */

	public TiffDocument(ImageInputStream source) throws IOException {
		ImagingProduct.checkLicense();

		if (source == null) {
			throw new IllegalArgumentException(strings[13]);
		}
		if (!isValidTiff(source)) {
			throw new IllegalArgumentException(strings[14]);
		}

		// Unlike the path constructor, a failed load here leaves the caller's stream open; after
		// success, close on this document closes it.
		input = source;

		loadPages();
	}

	/*
	 * Closes the data source of this TIFF document
	 */

	public void close() throws IOException {
		if (input != null) {
			input.close();
		}
	}

	/*
	 * Returns the TiffPageCollection describing the pages of this TIFF document
	 */

	public final TiffPageCollection getPages() {
		return pages;
	}

	/*
	 * Returns true if given ImageOutputStream does not belong to this
	 * TiffDocument, i.e. it is safe to use it to save this TIFF document.
	 */

	public final boolean validOutputStream(ImageOutputStream output) {
		// Rejects null and any stream that backs a page, because save reads the page sources while
		// it writes to the destination.
		boolean retVal = true;

		if (output == null) {
			retVal = false;
		} else {
			Iterator<TiffPage> iterator = pages.iterator();
			while (iterator.hasNext()) {
				TiffPage page = iterator.next();
				if (page.getStream() == output) {
					return false;
				}
			}
		}

		return retVal;
	}

	/*
	 * Saves the TIFF document to the given destination.
	 */

	public final void save(ImageOutputStream destination) throws IOException {

		TiffFile outputTiffFile;
		TiffFile inputTiffFile;

		if (destination == null) {
			throw new IllegalArgumentException(strings[16]);
		}

		if (!validOutputStream(destination)) {
			throw new IllegalArgumentException(strings[15]);
		}

		outputTiffFile = new TiffFile();

		// Caches one parsed TiffFile per source stream, so three pages from the same stream cause
		// one read, not three.
		Hashtable<ImageInputStream, TiffFile> files = new Hashtable<ImageInputStream, TiffFile>();

		for (TiffPage page : pages) {
			inputTiffFile = files.get(page.getStream());
			if (inputTiffFile == null) {
				inputTiffFile = new TiffFile();
				inputTiffFile.read(page.getStream());
				files.put(page.getStream(), inputTiffFile);
			}
			// getFrame picks the image inside the source file. For example, frames 0 and 2 of one
			// source and frame 0 of another give a three-image output in page order.
			outputTiffFile.getImages().add(
					inputTiffFile.getImages().get(page.getFrame()));
		}

		outputTiffFile.save(destination);
	}

	/*
	 * Saves the TIFF document to the given absolute path to a file.
	 */

	public final void save(String destination) throws FileNotFoundException,
			IOException {
		ImageOutputStream output = new FileImageOutputStream(new File(
				destination));
		save(output);
		output.close();
	}

	public static void combine(ImageOutputStream output,
			ImageInputStream... inputs) throws IOException {
		if (inputs == null) {
			throw new IllegalArgumentException(strings[4]);
		}

		if (output == null) {
			throw new IllegalArgumentException(strings[3]);
		}

		// An empty array leaves nothing to save, so at least one input is required.
		if (inputs.length < 1) {
			throw new IllegalArgumentException(strings[6]);
		}

		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] == null) {
				// The message includes the index of the first null element.
				throw new IllegalArgumentException(strings[7] + i
						+ strings[5]);
			}
		}
		// The first input's pages start the document, and each further input's pages are appended
		// in argument order.
		TiffDocument target = new TiffDocument(inputs[0]);

		for (int i = 1; i < inputs.length; i++) {
			TiffDocument source = new TiffDocument(inputs[i]);
			// The appended pages still refer to the source stream, which save reads again later.
			target.pages.add(source.pages);
		}

		target.save(output);
	}

	public static void combine(ImageOutputStream output, String... files)
			throws IOException {
		if (files == null) {
			throw new IllegalArgumentException(strings[8]);
		}

		if (output == null) {
			throw new IllegalArgumentException(strings[11]);
		}

		if (files.length < 1) {
			throw new IllegalArgumentException(strings[12]);
		}

		for (int i = 0; i < files.length; i++) {
			if (files[i] == null) {
				throw new IllegalArgumentException(strings[10] + i
						+ strings[9]);
			}
		}
		ImageInputStream[] inputs = new ImageInputStream[files.length];
		// If opening a later file fails, the finally block still closes the files already opened
		// and skips the null slots.
		try {
			for (int i = 0; i < files.length; i++) {
				inputs[i] = new FileImageInputStream(new File(files[i]));
			}
			// The documents built inside are never closed, so the finally block below is what
			// releases these streams.
			combine(output, inputs);
		} finally {
			for (int i = 0; i < inputs.length; i++) {
				if (inputs[i] != null) {
					inputs[i].close();
				}
			}
		}
	}

	public static void combine(String target, String... sources)
			throws IOException {
		if (target == null) {
			throw new IllegalArgumentException(strings[0]);
		}
		FileImageOutputStream output = new FileImageOutputStream(new File(target));
		combine(output, sources);
		output.close();
	}

	private final void loadPages() throws IOException {
		TiffDecoder reader = new TiffDecoder();
		// Pages are indexed from 0 to frames - 1, and a frame count of zero leaves the collection
		// empty.
		int frames = reader.getFrameCount(input);
		for (int i = 0; i < frames; i++) {
			ImageInfo info = reader.getImageInfo(input, i);
			TiffPage page = new TiffPage(input, i, info.getSize(),
					info.getPixelFormat(), info.getResolution());
			pages.add(page);
		}
	}

	private final boolean isValidTiff(ImageInputStream inputStream)
			throws IOException {
		TiffDecoder reader = new TiffDecoder();
		boolean retVal = reader.isValidFormat(inputStream);
		// Rewinds after probing so the caller's next read starts at the beginning, however much
		// isValidFormat consumed.
		inputStream.seek(0L);
		return retVal;
	}
}
