/*
 * Static probes that decide whether a stream is a given Office document kind, from its leading
 * bytes, its zip entries or its XML content. Each probe seeks back to position 0 in a finally
 * block, so callers can chain several probes on one stream. isOfficeXml, isRtf and
 * isOasisContentType read from the current position and rely on the stream already being at 0.
 */
package com.ixleza.imaging.codec.office;

import com.ixleza.products.AtalaInternal;

import java.io.CharConversionException;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.imageio.stream.ImageInputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

@AtalaInternal
public class OfficeFormatProbe {
  /**
   * Reads the first 8 bytes as a long in the stream's byte order. If they equal HEADER_MAGIC, it
   * jumps to offset 512 and compares the next 8 bytes with the id. A stream too short for either
   * read hits EOFException and yields false.
   */
  protected static boolean isLegacySubtype(ImageInputStream stream,
      long oleDocumentTypeId) throws IOException {
    try {
      stream.seek(0);
      long headerMagic = stream.readLong();

      if (headerMagic == HEADER_MAGIC) {
        // Skipping the part of the header that we are not interested in...
        stream.seek(512);
        return stream.readLong() == oleDocumentTypeId;
      }
    } catch (EOFException e) {
      return false;
    } finally {
      stream.seek(0);
    }
    
    return false;
  }

  /**
   * Same header check, but only 4 bytes are compared at offset 512. Both sides are widened to
   * unsigned 32-bit longs, for example an id of -1 becomes 4294967295, which equals four 0xFF
   * bytes read and masked.
   */
  protected static boolean isLegacySubtype(ImageInputStream stream,
      int oleDocumentTypeId) throws IOException {
    try {
      stream.seek(0);
      long headerMagic = stream.readLong();

      if (headerMagic == HEADER_MAGIC) {
        // Skipping the part of the header that we are not interested in...
        stream.seek(512);
        long value = stream.readInt() & 0xFFFFFFFFL;
        long expected = oleDocumentTypeId & 0xFFFFFFFFL;
        return (value == expected);
      }
    } catch (EOFException e) {
      return false;
    } finally {
      stream.seek(0);
    }

    return false;
  }
  
  /**
   * Walks the zip entries through an adapter over the image stream and returns true at the first
   * entry whose name equals entryName. The loop ends with false when getNextEntry finds no further
   * entry.
   */
  protected static boolean isOfficeOpenXml(ImageInputStream stream,
      String entryName) throws IOException {
    try {
      stream.seek(0);
      ZipInputStream zipInputStream = new ZipInputStream(
          new ImageInputStreamAdapter(stream));

      ZipEntry zipEntry;

      while ((zipEntry = zipInputStream.getNextEntry()) != null) {
        if (zipEntry.getName().equals(entryName))
          return true;
      }

      return false;
    } finally {
      stream.seek(0);
    }
  }

  /**
   * Parses the stream with SAX with external general and parameter entities turned off. The
   * handler sets result when it meets a processing instruction with the given target. Malformed
   * XML or undecodable characters give false instead of an exception.
   */
  protected static Boolean isOfficeXml(ImageInputStream stream,
      String processingInstructionTarget) throws IOException {
    try {
      XMLReader reader = XMLReaderFactory.createXMLReader();
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      AtomicBoolean result = new AtomicBoolean();
      reader.setContentHandler(new ProcessingInstructionHandler(
          processingInstructionTarget, result));
      reader.parse(new InputSource(new ImageInputStreamAdapter(stream)));

      return result.get();
    } catch (CharConversionException e) {
      return false;
    } catch (SAXException e) {
      return false;
    } finally {
      stream.seek(0);
    }
  }

  /**
   * Scans bytes until the first backslash and then checks that "rtf" follows; for example "{\rtf1"
   * skips the brace, finds the backslash, matches r, t, f and returns true. Running out of bytes
   * raises EOFException, which gives false.
   */
  protected static Boolean isRtf(ImageInputStream stream) throws IOException {
    try {
      int b;

      while ((b = stream.readByte()) >= 0) {
        char c = (char) b;

        if (c == '{')
          continue;

        if (!Character.isWhitespace(c) && c == '\\') {
          return stream.readByte() == 'r' && stream.readByte() == 't'
              && stream.readByte() == 'f';
        }
      }
    } catch (EOFException e) {
      return false;
    } finally {
      stream.seek(0);
    }

    return false;
  }

  /**
   * Looks for the named zip entry and parses its text as a MIME type to match against compareTo. A
   * stored entry is read through StoredEntryStream, bounded by an end offset equal to the stream
   * position plus the compressed size. Any other method is read through an InflaterInputStream. A
   * MIME parse failure becomes an IOException.
   */
  protected static Boolean isOasisContentType(ImageInputStream stream,
      MimeType compareTo) throws IOException {
    try {
      ZipInputStream zipInputStream = new ZipInputStream(
          new ImageInputStreamAdapter(stream));

      ZipEntry zipEntry;

      while ((zipEntry = zipInputStream.getNextEntry()) != null) {
        if (zipEntry.getName()
            .equals("")) {
          long entryEnd = stream.getStreamPosition() + zipEntry.getCompressedSize();
          InputStream inputStream = (zipEntry.getMethod() == ZipEntry.STORED) ? new StoredEntryStream(
              stream,
              entryEnd,
              zipInputStream)
              : new InflaterInputStream(zipInputStream, new Inflater());

          try {
            return compareTo.match(new Scanner(inputStream).useDelimiter("")
                .next());
          } catch (MimeTypeParseException e) {
            throw new IOException(
                "",
                e);
          }
        }
      }

      return false;
    } finally {
      stream.seek(0);
    }
  }

  /**
   * Subtype ids for isLegacySubtype: the int overload compares them against 4 bytes and the long
   * overload against 8 bytes, both at offset 512.
   */
  static final int SUBTYPE_Word_Document = -324681472;  
  static final long SUBTYPE_Excel_Sheet = 650787738341475584L;
  
  // D0-CF-11-E0-A1-B1-1A-E1
  private static final long HEADER_MAGIC = 0xD0CF11E0A1B11AE1L;
}
