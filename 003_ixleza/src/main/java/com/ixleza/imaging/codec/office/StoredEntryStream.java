/*
 * Limits reads of an image input stream to an absolute end position, so a stored zip entry is read
 * in place and ends where the entry does.
 */
package com.ixleza.imaging.codec.office;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * Reads a stored zip entry straight from the image input stream, up to the entry's end.
 */
final class StoredEntryStream extends InputStream {
  private final ImageInputStream stream;
  private final long entryEnd;

  StoredEntryStream(ImageInputStream stream, long entryEnd, ZipInputStream zipInputStream) {
    this.stream = stream;
    this.entryEnd = entryEnd;
  }

  @Override
  public int read() throws IOException {
    return (stream.getStreamPosition() < entryEnd) ? stream.read() : -1;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    long left = entryEnd - stream.getStreamPosition();
    if (left <= 0)
      return -1;
    // Caps the request at the bytes left: with 100 left and 4096 asked, at most 100 are read.
    return stream.read(b, off, (int) Math.min(len, left));
  }
}
