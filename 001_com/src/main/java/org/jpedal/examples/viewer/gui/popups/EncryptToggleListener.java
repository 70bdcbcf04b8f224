package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * checks the input again when encryption is turned on or off
 */
class EncryptToggleListener implements ActionListener {

    private final EncryptionPanel panel;

    private final SecurityDialog dialog;

    EncryptToggleListener(final EncryptionPanel panel, final SecurityDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The input is checked again on every action, whether encryption was turned on or off.
        SecurityDialog.validate(panel, dialog);
    }
}
