/*
 * Routes Office documents to a word-processing or spreadsheet decoder, and each of those converts
 * its input to PDF before decoding. selectDecoder probes the stream on every public query and
 * tries the word decoder first, so a stream both would accept goes to the word side. Resolution is
 * written to both inner decoders together and read back from the word decoder. The constructor
 * checks the product license before it creates either decoder.
 */
package com.ixleza.imaging.codec.office;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.CodecException;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.MultiFramedImageDecoder;
import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.products.office.JoltOfficeProduct;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class OfficeAdapterDecoder extends MultiFramedImageDecoder {
  private static final int DEFAULT_RESOLUTION = 96;
  
  private final WordDecoder wordDecoder;
  private final ExcelDecoder excelDecoder;
  
  public OfficeAdapterDecoder(String executable)
  {
    JoltOfficeProduct.checkLicense();
    wordDecoder = new WordDecoder(executable);
    excelDecoder = new ExcelDecoder(executable);
    // Called only after both decoders exist, because setResolution writes to each of them.
    setResolution(DEFAULT_RESOLUTION);
  }

  /**
   * Throws CodecException when neither probe matches; the probes rewind the stream, so the chosen
   * decoder starts reading at position 0.
   */
  private PdfDecoder selectDecoder(ImageInputStream stream) throws IOException
  {
    if (wordDecoder.isValidFormat(stream))
      return wordDecoder;
    
    if (excelDecoder.isValidFormat(stream))
      return excelDecoder;
    
    throw new CodecException("");
  }
  
  public int getResolution()
  {
    // Reading one decoder is enough, since setResolution is the only writer here and it always
    // sets both to the same value.
    return wordDecoder.getResolution();
  }
  
  public void setResolution(int resolution)
  {
    wordDecoder.setResolution(resolution);
    excelDecoder.setResolution(resolution);
  }
  
  @Override
  public int getFrameCount(ImageInputStream stream) throws IOException
  {
    return selectDecoder(stream).getFrameCount(stream);
  }

  @Override
  public boolean isValidFormat(ImageInputStream stream)throws IOException
  {
    return wordDecoder.isValidFormat(stream) || excelDecoder.isValidFormat(stream);
  }
  
  @Override
  public ImageInfo getImageInfo(ImageInputStream stream) throws IOException
  {
    // The single-argument form reports frame 0.
    return getImageInfo(stream, 0);
  }
  
  @Override
  public ImageInfo getImageInfo(ImageInputStream stream, int frame) throws IOException
  {
    // Probing comes first and then an export inside getImageInfo, so one call both sniffs and
    // converts the stream.
    PdfDecoder decoder = selectDecoder(stream);
    ImageInfo frameInfo = decoder.getImageInfo(stream, frame);
    // Identity comparison against the two fields decides which application type wraps the frame
    // info.
    if (decoder == wordDecoder)
      return new OfficeImageInfo(frameInfo, OfficeApplicationType.WORD);
    else if (decoder == excelDecoder)
      return new OfficeImageInfo(frameInfo, OfficeApplicationType.EXCEL);
    else
      throw new CodecException("");
  }
  
  @Override
  public AtalaImage read(ImageInputStream stream, ProgressEventHandler handler) throws IOException
  {
    // Without a frame index, frame 0 is read.
    return read(stream, 0, handler);
  }
  
  @Override
  public AtalaImage read(ImageInputStream stream, int frame, ProgressEventHandler handler) throws IOException
  {
    PdfDecoder decoder = selectDecoder(stream);     
    return decoder.read(stream, frame, handler);
  }
}
