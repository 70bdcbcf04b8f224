/*
 * A page step whose target is always page 1, whatever the current page or the event.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.event.ActionEvent;

import org.jpedal.examples.viewer.gui.generic.CommonValues;

/**
 * goes to the first page
 */
class FirstPageListener extends PageStepListener {

    FirstPageListener(final ToolBarManager toolbar, final CommonValues values) {
        super(values);
    }

    @Override
    int getTargetPage(final ActionEvent e) {
        return 1;
    }
}
