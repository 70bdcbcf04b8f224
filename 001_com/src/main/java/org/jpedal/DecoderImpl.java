/*
 * Implements the viewer's decoder on PDFBox: it opens a document from a file or from bytes, scans
 * a page's content stream for marked content, rasterises pages, and locates text. Rendered pages
 * are cached by page and scaling, and getPageAsImage draws a rotated copy with the renderer's
 * highlight areas painted over it. open and closePdfFile reset the shared document state, while
 * open, closePdfFile, decodePage, findText and getPageAsImage are synchronized. isEncrypted,
 * isExtractionAllowed, isPrintingAllowed and getDocumentInfo expect a document to be open.
 */
package org.jpedal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.jpedal.display.Display;
import org.jpedal.display.DisplayOption;
import org.jpedal.exception.PdfException;
import org.jpedal.io.PdfSource;
import org.jpedal.objects.DocumentTextHolder;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.render.DynamicRenderer;
import org.jpedal.utils.LogWriter;

/**
 * decoder which hands reading and rasterising the pages on to PDFBox
 */
public class DecoderImpl implements Decoder {

    /**
     * A translucent amber fill (alpha 96 of 255) painted over highlight areas.
     */
    private static final Color HIGHLIGHT = new Color(255, 200, 0, 96);

    /** hand pages on to the display */
    private final boolean render;

    /**
     * Holds the highlight areas per page; its cache is cleared on open and on flush(true).
     */
    private final DynamicRenderer renderer = new DynamicRenderer();

    /**
     * getDisplayOptions returns this set itself, so callers that change it change this one.
     */
    private final Set<DisplayOption> displayOptions = EnumSet.noneOf(DisplayOption.class);

    private PDDocument document;

    private PDFRenderer pdfRenderer;

    private PdfPageData pageData;

    private Display display;

    /**
     * pageNumber is 1-based. rotation is in degrees and kept below 360 in magnitude by rotate.
     */
    private int pageNumber = 1, rotation, displayMode = 1;

    private float scaling = 1;

    /** smooth (anti-aliased) drawing */
    private boolean optionEnabled = true;

    /** last page rasterised, before rotation and highlights */
    private BufferedImage pageImage;

    /**
     * imagePage and imageScaling record what pageImage was rendered for, so a new page or zoom
     * forces a fresh render.
     */
    private int imagePage;

    private float imageScaling;

    /**
     * fileName is set only for documents opened from a file. password stays null when none was
     * given.
     */
    private String fileName, password;

    private boolean markedContent;

    public DecoderImpl(final boolean render) {
        this.render = render;
    }

    public void setDisplay(final Display display) {
        this.display = display;
    }

    @Override
    public void openPdfFile(final String file) throws PdfException {
        openPdfFileWithPassword(file, null);
    }

    @Override
    public void openPdfFileWithPassword(final String file, final String password) throws PdfException {
        try {
            // PDFBox is given an empty string when there is no password. The null is kept
            // separately so isPasswordSupplied can tell the two cases apart.
            open(Loader.loadPDF(new File(file), password == null ? "" : password), password);
        } catch (final IOException e) {
            throw new PdfException(e.getMessage());
        }
        // Set after open, because open calls closePdfFile, which clears fileName.
        fileName = file;
    }

    @Override
    public void openPdfArray(final byte[] data) throws PdfException {
        openPdfArrayWithPassword(data, null);
    }

    @Override
    public void openPdfArrayWithPassword(final byte[] data, final String password) throws PdfException {
        try {
            open(Loader.loadPDF(data, password == null ? "" : password), password);
        } catch (final IOException e) {
            throw new PdfException(e.getMessage());
        }
    }

    /**
     * Closing first releases any previous document and drops its cached page image before the new
     * one takes over.
     */
    private synchronized void open(final PDDocument opened, final String password) {
        closePdfFile();
        this.password = password;
        document = opened;
        pdfRenderer = new PDFRenderer(document);
        pageData = new PdfPageData(document);
        pageNumber = 1;
        renderer.clearCache();
        // Reapplies the current antialiasing choice to the newly created PDFRenderer.
        setOptionEnabled(optionEnabled);
    }

    @Override
    public boolean isOpen() {
        return document != null;
    }

    @Override
    public synchronized void closePdfFile() {
        if (document != null) {
            try {
                document.close();
            } catch (final IOException e) {
                // A failure to close is only logged, so the fields below are still reset.
                if (LogWriter.isOutput()) {
                    LogWriter.writeLog(e.getMessage());
                }
            }
        }
        // isOpen and getPageCount go by document alone.
        document = null;
        fileName = null;
        pageImage = null;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public boolean isEncrypted() {
        return document.isEncrypted();
    }

    @Override
    public boolean isPasswordSupplied() {
        return password != null;
    }

    @Override
    public boolean isExtractionAllowed() {
        return document.getCurrentAccessPermission().canExtractContent();
    }

    /** true where the open document lets its pages be printed */
    public boolean isPrintingAllowed() {
        return document.getCurrentAccessPermission().canPrint();
    }

    @Override
    public DocumentTextHolder getDocumentInfo() {
        // Finds the XFA entry of the interactive form, if any. An XFA held as an indirect object
        // is passed on by its object key; otherwise no stream is passed.
        final PDAcroForm form = document.getDocumentCatalog().getAcroForm(null);
        final COSBase xfa = form == null ? null : form.getCOSObject().getItem(COSName.XFA);
        final PdfDictionary stream = xfa instanceof COSObject ? new PdfDictionary(((COSObject) xfa).getKey(), null) : null;
        return new DocumentTextHolder().load(stream, new PdfSource(document));
    }

    @Override
    public synchronized void decodePage(final int page) throws PdfException {
        // Pages are numbered from 1 here and from 0 in PDFBox, hence page - 1 below. An
        // out-of-range page throws with the page number as its message.
        if (document == null || page < 1 || page > document.getNumberOfPages()) {
            throw new PdfException(String.valueOf(page));
        }
        pageNumber = page;
        // Reset first so the flag reflects only this page.
        markedContent = false;
        try {
            for (final Object token : new PDFStreamParser(document.getPage(page - 1)).parse()) {
                // Either operator that begins a marked-content sequence, BDC (with properties) or
                // BMC, sets the flag.
                if (token instanceof Operator && ("BDC".equals(((Operator) token).getName()) || "BMC".equals(((Operator) token).getName()))) {
                    markedContent = true;
                }
            }
        } catch (final IOException e) {
            throw new PdfException(e.getMessage());
        }
    }

    @Override
    public boolean hasMarkedContent() {
        return markedContent;
    }

    @Override
    public void flush(final boolean all) {
        // Dropping pageImage makes the next getPageAsImage render again; all also clears the
        // renderer's highlight areas.
        pageImage = null;
        if (all) {
            renderer.clearCache();
        }
    }

    @Override
    public void setPageScaling(final float scaling, final int page) {
        updateZoom(scaling, page);
    }

    @Override
    public synchronized List<int[]> findText(final int page, final String text, final boolean caseSensitive) throws PdfException {
        // chars and positions are kept in step, with each character's TextPosition at the same
        // index and null for separators. That way the index range of a match maps straight to its
        // glyph positions.
        final StringBuilder chars = new StringBuilder();
        final List<TextPosition> positions = new ArrayList<>();
        final PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(final String string, final List<TextPosition> textPositions) {
                for (final TextPosition position : textPositions) {
                    // A position can carry several characters, such as a ligature, and each
                    // character gets its own entry pointing to the same position.
                    for (int i = 0; i < position.getUnicode().length(); i++) {
                        chars.append(position.getUnicode().charAt(i));
                        positions.add(position);
                    }
                }
            }

            @Override
            protected void writeWordSeparator() {
                chars.append(' ');
                positions.add(null);
            }

            @Override
            protected void writeLineSeparator() {
                // Line breaks become spaces too, so a phrase is found across a line break.
                writeWordSeparator();
            }
        };
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        try {
            stripper.getText(document);
        } catch (final IOException e) {
            throw new PdfException(e.getMessage());
        }
        // Lower-casing with Locale.ROOT keeps the comparison free of locale rules such as the
        // Turkish dotted i.
        final String all = caseSensitive ? chars.toString() : chars.toString().toLowerCase(Locale.ROOT);
        final String wanted = caseSensitive ? text : text.toLowerCase(Locale.ROOT);
        final List<int[]> areas = new ArrayList<>();
        // The search resumes one character after each match, so overlapping matches are all
        // reported: "aa" in "aaa" gives two areas. An empty search text gives none.
        for (int at = wanted.isEmpty() ? -1 : all.indexOf(wanted); at != -1; at = all.indexOf(wanted, at + 1)) {
            // Builds the bounding box of the match's glyphs in the stripper's direction-adjusted
            // coordinates. There y is the baseline, so the top edge is y minus the height.
            float x1 = Float.MAX_VALUE, y1 = Float.MAX_VALUE, x2 = 0, y2 = 0;
            for (final TextPosition position : positions.subList(at, at + wanted.length())) {
                if (position != null) {
                    x1 = Math.min(x1, position.getXDirAdj());
                    y1 = Math.min(y1, position.getYDirAdj() - position.getHeightDir());
                    x2 = Math.max(x2, position.getXDirAdj() + position.getWidthDirAdj());
                    y2 = Math.max(y2, position.getYDirAdj());
                }
            }
            // x and y are truncated and the width and height are measured from those truncated
            // corners. For example, x1 10.6 and x2 20.2 give x 10 and width round(10.2) = 10.
            areas.add(new int[] {(int) x1, (int) y1, Math.round(x2 - (int) x1), Math.round(y2 - (int) y1)});
        }
        return areas;
    }

    /** turn the pages by a multiple of 90 degrees */
    public void rotate(final int degrees) {
        // Adds to the current angle, so 270 then 180 gives 90. A negative turn can leave a
        // negative angle such as -90.
        rotation = (rotation + degrees) % 360;
    }

    @Override
    public void setOptionEnabled(final boolean on) {
        optionEnabled = on;
        // Drops the cached page so the next render uses the new hint.
        pageImage = null;
        if (pdfRenderer != null) {
            pdfRenderer.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                    on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF));
        }
    }

    @Override
    public synchronized BufferedImage getPageAsImage(final int page) throws PdfException {
        if (document == null || page < 1 || page > document.getNumberOfPages()) {
            throw new PdfException(String.valueOf(page));
        }
        // Renders only when the page or scaling differs from the cached image. Rotation and
        // highlights are applied to a fresh copy on every call, so changing them needs no
        // re-render.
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
        // A 90 or 270 degree turn swaps the output's width and height.
        final boolean quarter = rotation % 180 != 0;
        final BufferedImage image = new BufferedImage(quarter ? h : w, quarter ? w : h, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        // Rotates about the output's centre, then shifts the page so its centre lands there. A 100
        // by 200 page turned 90 degrees gives a 200 by 100 output and a translation of (50, -50).
        g.rotate(Math.toRadians(rotation), image.getWidth() / 2.0, image.getHeight() / 2.0);
        g.translate((image.getWidth() - w) / 2.0, (image.getHeight() - h) / 2.0);
        g.drawImage(pageImage, 0, 0, null);
        g.setColor(HIGHLIGHT);
        for (final int[] area : renderer.getAreas(page)) {
            // Highlight areas are in unscaled page units, so they are scaled like the page and
            // drawn under the same rotation.
            g.fillRect(Math.round(area[0] * scaling), Math.round(area[1] * scaling), Math.round(area[2] * scaling), Math.round(area[3] * scaling));
        }
        g.dispose();
        return image;
    }

    @Override
    public int getPageCount() {
        // Returns zero when nothing is open, rather than failing.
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
        // Only records the zoom. The new scaling takes effect at the next getPageAsImage, whose
        // cache check sees the change.
        this.scaling = scaling;
        pageNumber = page;
    }

    @Override
    public void updatePage(final int page) {
        pageNumber = page;
        // Draws only when this decoder was built for rendering and a display has been set.
        if (render && display != null) {
            display.drawPage(scaling, page, 0, renderer, false);
        }
    }
}
