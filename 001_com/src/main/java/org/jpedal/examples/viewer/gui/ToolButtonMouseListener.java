/*
 * Swaps the cursor of a toolbar component. Entering shows a hand only while
 * DisplaySettings.changeCursor is set; leaving always restores the default cursor.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.jpedal.display.DisplaySettings;

/**
 * shows a hand cursor over the buttons of the toolbar
 */
class ToolButtonMouseListener extends MouseAdapter {

    ToolButtonMouseListener(final ToolBarManager toolbar) {
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        // The event source must be a Component, as the cast requires.
        if (DisplaySettings.changeCursor) {
            ((Component) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        ((Component) e.getSource()).setCursor(Cursor.getDefaultCursor());
    }
}
