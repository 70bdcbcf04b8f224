package org.jpedal.examples.viewer.gui.popups;

import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * popup which shows where the page stands in the document and asks to go on
 */
public class PopupTypeB {

    private final int x;

    private final JLabel position;

    public PopupTypeB(final int x, final int pageCount, final int page) {
        this.x = x;
        position = new JLabel(page + " / " + pageCount);
    }

    /** the option chosen, JOptionPane.OK_OPTION (0) to go on */
    public int show(final Container parent, final String title) {
        final JOptionPane pane = new JOptionPane(position, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog = pane.createDialog(parent, title);
        // Only x is set; the dialog keeps the y that createDialog gave it.
        dialog.setLocation(x, dialog.getY());
        dialog.setVisible(true);
        // setVisible blocks while the modal dialog is open, so it is disposed only after the user
        // answers.
        dialog.dispose();
        final Object value = pane.getValue();
        // A window closed without choosing holds no Integer, so this returns CLOSED_OPTION (-1).
        return value instanceof Integer ? (Integer) value : JOptionPane.CLOSED_OPTION;
    }
}
