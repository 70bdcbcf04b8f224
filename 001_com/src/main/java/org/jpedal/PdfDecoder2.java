package org.jpedal;

import java.awt.image.BufferedImage;
import java.util.Set;

import org.jpedal.display.DisplayOption;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.PdfPageData;

/**
 * reads a PDF document and draws its pages
 */
public interface PdfDecoder2 {

    int getPageCount();

    int getPageNumber();

    int getDisplayMode();

    Set<DisplayOption> getDisplayOptions();

    float getScaling();

    PdfPageData getPdfPageData();

    /** the page drawn at the current scaling and rotation, with its highlights */
    BufferedImage getPageAsImage(int page) throws PdfException;
}
