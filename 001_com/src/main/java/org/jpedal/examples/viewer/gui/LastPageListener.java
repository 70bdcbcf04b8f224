/*
 * A page step whose target is the page count from the shared values, so a 12 page document gives
 * page 12.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.event.ActionEvent;

import org.jpedal.examples.viewer.gui.generic.CommonValues;

/**
 * goes to the last page
 */
class LastPageListener extends PageStepListener {

    LastPageListener(final ToolBarManager toolbar, final CommonValues values) {
        super(values);
    }

    @Override
    int getTargetPage(final ActionEvent e) {
        return values.getPageCount();
    }
}
