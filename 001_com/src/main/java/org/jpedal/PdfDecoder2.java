package org.jpedal;

import java.awt.image.BufferedImage;
import java.util.Set;

import org.jpedal.display.DisplayOption;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.DocumentTextHolder;
import org.jpedal.objects.PdfPageData;

/**
 * reads a PDF document and draws its pages
 */
public interface PdfDecoder2 {

    /**
     * ResizeListener treats a count of zero as nothing to lay out.
     */
    int getPageCount();

    /**
     * PageViewer.refresh draws this page again.
     */
    int getPageNumber();

    int getDisplayMode();

    Set<DisplayOption> getDisplayOptions();

    float getScaling();

    PdfPageData getPdfPageData();

    /** the page drawn at the current scaling and rotation, with its highlights */
    BufferedImage getPageAsImage(int page) throws PdfException;

    /**
     * PdfPage calls this from its constructor, so a file that fails to open means no PdfPage is
     * made.
     */
    void openPdfFile(String file) throws PdfException;

    void openPdfFileWithPassword(String file, String password) throws PdfException;

    void openPdfArray(byte[] data) throws PdfException;

    void openPdfArrayWithPassword(byte[] data, String password) throws PdfException;

    boolean isOpen();

    void closePdfFile();

    /** the file open, null where it came from bytes */
    String getFileName();

    boolean isEncrypted();

    boolean isPasswordSupplied();

    boolean isExtractionAllowed();

    DocumentTextHolder getDocumentInfo();

    /** read a page, noting whether its content is marked */
    void decodePage(int page) throws PdfException;

    boolean hasMarkedContent();

    /** drop the page drawn last, and with all the highlights queued */
    void flush(boolean all);

    void setPageScaling(float scaling, int page);
}
