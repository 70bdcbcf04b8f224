/*
 * Decodes spreadsheet documents by converting the input stream to PDF with an exporter and passing
 * that PDF to the inherited PDF decoding. Each of getFrameCount, getImageInfo and both read
 * methods runs its own export, so every call converts the whole document again.
 */
package com.ixleza.imaging.codec.office;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.imaging.codec.office.interop.excel.ExcelPdfExporter;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

final class ExcelDecoder extends PdfDecoder {
  private ExcelPdfExporter excelExporter;
  /**
   * Archive entry name whose presence marks the zip-based spreadsheet form; one instance is shared
   * by every decoder.
   */
  private static final String mainEntryName = "".intern();
  
  public ExcelDecoder(String executable) {
    excelExporter = new ExcelPdfExporter(executable);
  }
  
  /**
   * Matches either the legacy header carrying the spreadsheet subtype or a zip archive holding the
   * named entry. The first probe rewinds to position 0 in its finally block, so the second probe
   * reads from the start.
   */
  public boolean isValidFormat(ImageInputStream stream) throws IOException {
    return OfficeFormatProbe.isLegacySubtype(stream, OfficeFormatProbe.SUBTYPE_Excel_Sheet)
        || OfficeFormatProbe.isOfficeOpenXml(stream, mainEntryName);
  }

  public AtalaImage read(ImageInputStream stream,
      ProgressEventHandler handler) throws IOException {

    // The exporter consumes the original stream and returns the PDF stream that the superclass
    // decodes.
    return super.read(excelExporter.exportToPdf(stream), handler);
  }

  public int getFrameCount(ImageInputStream stream) throws IOException {
    return super.getFrameCount(excelExporter.exportToPdf(stream));
  }

  public ImageInfo getImageInfo(ImageInputStream stream, int frame)
      throws IOException {

    return super.getImageInfo(excelExporter.exportToPdf(stream), frame);
  }

  public AtalaImage read(ImageInputStream stream, int frame,
      ProgressEventHandler handler) throws IOException {
    return super.read(excelExporter.exportToPdf(stream), frame,
        handler);
  }
}
