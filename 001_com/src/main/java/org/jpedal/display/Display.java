/*
 * Declares what a page view offers the rest of the viewer: drawing, refreshing and laying out
 * pages, zooming and transforms, scrolling and visible areas, highlights and selections, form
 * painting, and page sizes and offsets. DecoderPanel hands out its decoder's layout through this
 * type, and ResizeListener and ZoomListener call refreshView on it when the window size or the
 * zoom changes. The interface holds no state of its own, so any order the calls need is set by
 * each implementation.
 */
package org.jpedal.display;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javafx.scene.layout.Pane;

import org.jpedal.objects.acroforms.FormRenderer;
import org.jpedal.render.DynamicRenderer;
import org.jpedal.text.TextLines;

/**
 * shows the pages of the decoder
 */
public interface Display {

    void drawPage(float scale, int currentPage, int pageHeight, DynamicRenderer dynamicRenderer, boolean isMultiPageTiff);

    void invalidateView();

    int[] getViewSize(int mode);

    void setDisplayMode(DisplayMode mode);

    void setShowBorders(boolean showBorders);

    void setInteractive(boolean isInteractive);

    void clearPage();

    void setPageNumber(int pageNumber);

    void scrollTo(Rectangle area);

    void updateViewport(int page, int hAlign);

    void refreshView();

    void applyZoom(float newScaling);

    void refreshLayout();

    AffineTransform getTransform(Rectangle updateRect);

    AffineTransform getTransformFor(int[] panelChanged);

    void paintForms(Graphics2D g2, FormRenderer formRenderer, TextLines formFactory);

    void drawRegion(int[] x, int y, int count, int page, int col);

    void drawHighlight(Rectangle highlightedArea, Color highlightColor, int page, int textMarkingStatus, int bitsToXOr);

    void clearSelection();

    void setDisplayOption(DisplayOption option, boolean value);

    void paintOverlay(Graphics g, float scaling);

    void flushCache();

    void revalidatePage();

    int[] getSelection();

    double getScale();

    Rectangle getVisibleArea();

    void setVisibleArea(Rectangle rectangle, boolean b);

    void setPageListener(boolean on, PageListener pageListener);

    void setPage(int pageNum);

    void setProperty(int key, Object value);

    int getPageHeight(int page);

    int getPageOffset(int page);

    int[] getPageSizes();

    int getScaledValue(int scaledValue, float scaling);

    float getZoomFactor();

    Rectangle getPageRectangle();

    void setPageSizes(int[] sizes);

    boolean handleEvent(DisplayOption event);

    void attachPane(Pane insetsPane, FormRenderer renderer, TextLines formFactory);

    /** move the view back to the top left of the page */
    void reset();
}
