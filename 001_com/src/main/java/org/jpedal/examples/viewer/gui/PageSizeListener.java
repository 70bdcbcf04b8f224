/*
 * Shows the current page's crop box size, rounded to whole units, through the container's
 * showMessage when the action fires. It does nothing while the page count is zero.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jpedal.examples.viewer.gui.generic.CommonValues;
import org.jpedal.gui.GuiContainer;
import org.jpedal.objects.PdfPageData;

/**
 * shows the size of the page in PDF units
 */
class PageSizeListener implements ActionListener {

    private final GuiContainer gui;

    private final CommonValues values;

    PageSizeListener(final ToolBarManager toolbar, final GuiContainer gui, final CommonValues values) {
        this.gui = gui;
        this.values = values;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // With a count of zero there is no page to read sizes for.
        if (values.getPageCount() > 0) {
            final PdfPageData sizes = gui.getDecoder().getPdfPageData();
            final int page = values.getCurrentPage();
            // Example: a crop box of 595.3 by 841.9 shows as "595 x 842".
            gui.showMessage(Math.round(sizes.getCropBoxWidth(page)) + " x " + Math.round(sizes.getCropBoxHeight(page)));
        }
    }
}
