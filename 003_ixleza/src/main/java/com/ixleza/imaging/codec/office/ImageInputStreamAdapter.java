package com.ixleza.imaging.codec.office;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * Reads an image input stream byte for byte as an input stream; closing it leaves the image input stream open.
 */
final class ImageInputStreamAdapter extends InputStream {
  private final ImageInputStream stream;

  ImageInputStreamAdapter(ImageInputStream stream) {
    this.stream = stream;
  }

  @Override
  public int read() throws IOException {
    // Returns -1 at the end of the stream, as InputStream requires.
    return stream.read();
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    // May return fewer bytes than len, and -1 at the end.
    return stream.read(b, off, len);
  }
}
