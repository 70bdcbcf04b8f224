/*
 * Base for page-stepping actions: each subclass names a target page, and actionPerformed moves
 * there only when the target lies between 1 and the page count.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jpedal.examples.viewer.gui.generic.CommonValues;

/**
 * moves to another page where the page exists
 */
abstract class PageStepListener implements ActionListener {

    final CommonValues values;

    PageStepListener(final CommonValues values) {
        this.values = values;
    }

    abstract int getTargetPage(ActionEvent e);

    @Override
    public void actionPerformed(final ActionEvent e) {
        final int page = getTargetPage(e);
        // A target of 0, or one past the count, is ignored.
        if (page >= 1 && page <= values.getPageCount()) {
            values.setCurrentPage(page);
        }
    }
}
