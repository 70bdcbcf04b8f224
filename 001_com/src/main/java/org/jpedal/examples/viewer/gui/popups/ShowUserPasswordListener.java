/*
 * Switches the user password field between masked and plain text to match its show box; the static
 * show helper also serves the owner field.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPasswordField;

/**
 * shows the user password as typed while its box is ticked
 */
class ShowUserPasswordListener implements ActionListener {

    private final EncryptionPanel panel;

    ShowUserPasswordListener(final EncryptionPanel panel, final SecurityDialog dialog) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        show(EncryptionPanel.getUserPasswordField(panel), EncryptionPanel.getShowUserPasswordBox(panel).isSelected());
    }

    /**
     * An echo char of 0 shows the typed text; otherwise the default mask of a fresh JPasswordField
     * is put back.
     */
    static void show(final JPasswordField field, final boolean shown) {
        field.setEchoChar(shown ? 0 : new JPasswordField().getEchoChar());
    }
}
