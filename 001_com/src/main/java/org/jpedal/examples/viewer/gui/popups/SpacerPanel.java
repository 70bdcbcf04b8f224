package org.jpedal.examples.viewer.gui.popups;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * empty room of a given size
 */
class SpacerPanel extends JPanel {

    /**
     * Square: 10 gives a preferred size of 10 by 10.
     */
    SpacerPanel(final int size) {
        setPreferredSize(new Dimension(size, size));
    }
}
