/*
 * A page step that asks for a page number in a dialog. The dialog shows the range "1 - count" and
 * starts with the current page filled in.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.jpedal.examples.viewer.gui.generic.CommonValues;

/**
 * asks for a page and goes to it
 */
class GotoPageListener extends PageStepListener {

    GotoPageListener(final ToolBarManager toolbar, final CommonValues values) {
        super(values);
    }

    @Override
    int getTargetPage(final ActionEvent e) {
        final String page = JOptionPane.showInputDialog((Component) e.getSource(), "1 - " + values.getPageCount(), values.getCurrentPage());
        try {
            // Gives -1 when the dialog is cancelled (null) or the text is not an integer.
            // Surrounding spaces are trimmed, so " 7 " gives 7.
            return page == null ? -1 : Integer.parseInt(page.trim());
        } catch (final NumberFormatException ex) {
            return -1;
        }
    }
}
