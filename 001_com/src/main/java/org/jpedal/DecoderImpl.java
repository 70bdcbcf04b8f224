package org.jpedal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.jpedal.display.Display;
import org.jpedal.display.DisplayOption;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.PdfPageData;
import org.jpedal.render.DynamicRenderer;
import org.jpedal.utils.LogWriter;

/**
 * decoder which hands reading and rasterising the pages on to PDFBox
 */
public class DecoderImpl implements Decoder {

    private static final Color HIGHLIGHT = new Color(255, 200, 0, 96);

    /** hand pages on to the display */
    private final boolean render;

    private final DynamicRenderer renderer = new DynamicRenderer();

    private final Set<DisplayOption> displayOptions = EnumSet.noneOf(DisplayOption.class);

    private PDDocument document;

    private PDFRenderer pdfRenderer;

    private PdfPageData pageData;

    private Display display;

    private int pageNumber = 1, rotation, displayMode = 1;

    private float scaling = 1;

    /** smooth (anti-aliased) drawing */
    private boolean optionEnabled = true;

    /** last page rasterised, before rotation and highlights */
    private BufferedImage pageImage;

    private int imagePage;

    private float imageScaling;

    public DecoderImpl(final boolean render) {
        this.render = render;
    }

    public void setDisplay(final Display display) {
        this.display = display;
    }

    public void openPdfFile(final String file) throws PdfException {
        final PDDocument opened;
        try {
            opened = Loader.loadPDF(new File(file));
        } catch (final IOException e) {
            throw new PdfException(e.getMessage());
        }
        if (document != null) {
            try {
                document.close();
            } catch (final IOException e) {
                if (LogWriter.isOutput()) {
                    LogWriter.writeLog(e.getMessage());
                }
            }
        }
        document = opened;
        pdfRenderer = new PDFRenderer(document);
        pageData = new PdfPageData(document);
        pageNumber = 1;
        pageImage = null;
        renderer.clearCache();
        setOptionEnabled(optionEnabled);
    }

    /** turn the pages by a multiple of 90 degrees */
    public void rotate(final int degrees) {
        rotation = (rotation + degrees) % 360;
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public void setOptionEnabled(final boolean on) {
        optionEnabled = on;
        pageImage = null;
        if (pdfRenderer != null) {
            pdfRenderer.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                    on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF));
        }
    }

    @Override
    public BufferedImage getPageAsImage(final int page) throws PdfException {
        if (document == null || page < 1 || page > document.getNumberOfPages()) {
            throw new PdfException(String.valueOf(page));
        }
        if (pageImage == null || imagePage != page || imageScaling != scaling) {
            try {
                pageImage = pdfRenderer.renderImage(page - 1, scaling);
            } catch (final IOException e) {
                throw new PdfException(e.getMessage());
            }
            imagePage = page;
            imageScaling = scaling;
        }
        final int w = pageImage.getWidth(), h = pageImage.getHeight();
        final boolean quarter = rotation % 180 != 0;
        final BufferedImage image = new BufferedImage(quarter ? h : w, quarter ? w : h, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.rotate(Math.toRadians(rotation), image.getWidth() / 2.0, image.getHeight() / 2.0);
        g.translate((image.getWidth() - w) / 2.0, (image.getHeight() - h) / 2.0);
        g.drawImage(pageImage, 0, 0, null);
        g.setColor(HIGHLIGHT);
        for (final int[] area : renderer.getAreas(page)) {
            g.fillRect(Math.round(area[0] * scaling), Math.round(area[1] * scaling), Math.round(area[2] * scaling), Math.round(area[3] * scaling));
        }
        g.dispose();
        return image;
    }

    @Override
    public int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public int getDisplayMode() {
        return displayMode;
    }

    @Override
    public Set<DisplayOption> getDisplayOptions() {
        return displayOptions;
    }

    @Override
    public float getScaling() {
        return scaling;
    }

    @Override
    public PdfPageData getPdfPageData() {
        return pageData;
    }

    @Override
    public DynamicRenderer getRenderer() {
        return renderer;
    }

    @Override
    public Display getLayout() {
        return display;
    }

    @Override
    public void updateZoom(final float scaling, final int page) {
        this.scaling = scaling;
        pageNumber = page;
    }

    @Override
    public void updatePage(final int page) {
        pageNumber = page;
        if (render && display != null) {
            display.drawPage(scaling, page, 0, renderer, false);
        }
    }
}
