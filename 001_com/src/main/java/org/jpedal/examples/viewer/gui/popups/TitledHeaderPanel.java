/*
 * Shows one label in its own font made bold, inside an empty five-pixel margin on each side.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * a title over the parts of a panel
 */
class TitledHeaderPanel extends JPanel {

    TitledHeaderPanel(final String title) {
        final JLabel label = new JLabel(title);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        add(label);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
}
