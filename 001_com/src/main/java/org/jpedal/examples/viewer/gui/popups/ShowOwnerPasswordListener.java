/*
 * Switches the owner password field between masked and plain text to match its show box, reusing
 * ShowUserPasswordListener.show so both fields mask the same way.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * shows the owner password as typed while its box is ticked
 */
class ShowOwnerPasswordListener implements ActionListener {

    private final EncryptionPanel panel;

    ShowOwnerPasswordListener(final EncryptionPanel panel, final SecurityDialog dialog) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        ShowUserPasswordListener.show(EncryptionPanel.getOwnerPasswordField(panel), EncryptionPanel.getShowOwnerPasswordBox(panel).isSelected());
    }
}
