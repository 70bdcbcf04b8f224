/*
 * On each key release, marks the panel's password as changed and then runs SecurityDialog.validate
 * on the panel.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * notes a change of the password and checks the input again
 */
class PasswordKeyListener extends KeyAdapter {

    private final EncryptionPanel panel;

    private final SecurityDialog dialog;

    PasswordKeyListener(final EncryptionPanel panel, final SecurityDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        // The flag is set first, so it is already true when validate runs.
        EncryptionPanel.setPasswordChanged(panel, true);
        SecurityDialog.validate(panel, dialog);
    }
}
