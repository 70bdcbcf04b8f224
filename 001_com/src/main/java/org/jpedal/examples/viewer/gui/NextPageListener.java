/*
 * A page step whose target is the current page plus one, for example page 4 to page 5. No upper
 * bound is applied here, so on the last page the target is one past the count.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.event.ActionEvent;

import org.jpedal.examples.viewer.gui.generic.CommonValues;

/**
 * goes to the next page
 */
class NextPageListener extends PageStepListener {

    NextPageListener(final ToolBarManager toolbar, final CommonValues values) {
        super(values);
    }

    @Override
    int getTargetPage(final ActionEvent e) {
        return values.getCurrentPage() + 1;
    }
}
