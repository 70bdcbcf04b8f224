/*
 * Decodes word-processing documents by converting the stream to PDF with an exporter and decoding
 * that PDF through the inherited methods. Every query method runs a fresh export of the whole
 * document.
 */
package com.ixleza.imaging.codec.office;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.imaging.codec.office.interop.word.WordPdfExporter;

import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.imageio.stream.ImageInputStream;

final class WordDecoder extends PdfDecoder {  
  private WordPdfExporter wordExporter;
  public WordDecoder(String executable) {
    wordExporter = new WordPdfExporter(executable);
  }
  
  /**
   * Builds the expected MIME type first and wraps a parse failure in IOException, so that failure
   * surfaces before any stream is probed.
   */
  public boolean isValidFormat(ImageInputStream stream) throws IOException {
    MimeType expectedType;
    try {
      expectedType = new MimeType("");
    }
    catch(MimeTypeParseException e) {
      throw new IOException("", e);
    }

    // Probes run in order: zip entry, legacy subtype, XML processing instruction, RTF, then OASIS
    // content type. The || stops at the first match, and because each probe rewinds, the next one
    // starts at position 0.
    return OfficeFormatProbe.isOfficeOpenXml(stream, "")
        || OfficeFormatProbe.isLegacySubtype(stream, OfficeFormatProbe.SUBTYPE_Word_Document)
        || OfficeFormatProbe.isOfficeXml(stream, "")
        || OfficeFormatProbe.isRtf(stream)
        || OfficeFormatProbe.isOasisContentType(stream, expectedType);
  }

  public AtalaImage read(ImageInputStream stream,
      ProgressEventHandler handler) throws IOException {

    // The PDF produced by the exporter, not the original stream, is what the superclass reads.
    return super.read(wordExporter.exportToPdf(stream), handler);
  }

  public int getFrameCount(ImageInputStream stream) throws IOException {
    return super.getFrameCount(wordExporter.exportToPdf(stream));
  }

  public ImageInfo getImageInfo(ImageInputStream stream, int frame)
      throws IOException {

    return super.getImageInfo(wordExporter.exportToPdf(stream), frame);
  }

  public AtalaImage read(ImageInputStream stream, int frame,
      ProgressEventHandler handler) throws IOException {
    // The frame index applies to pages of the exported PDF.
    return super.read(wordExporter.exportToPdf(stream), frame,
        handler);
  }
}
