/*
 * Lays out an EncryptionPanel above an Apply button and keeps the SecuritySettings and lock flag,
 * which the static accessors return to the package. Apply calls applySettings only when the
 * panel's isInputValid holds, and validate stores a validity on the panel and sets the button's
 * enabled state from it.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * the security settings of a document, applied from its encryption panel
 */
public class SecurityDialog extends JPanel {

    /**
     * The same reference passed to the constructor, returned unchanged by getSecuritySettings.
     */
    private final SecuritySettings settings;

    /** the encryption of the document cannot be changed */
    private final boolean encryptionLocked;

    private final JButton apply = new JButton("Apply");

    public SecurityDialog(final SecuritySettings settings, final boolean encryptionLocked) {
        super(new BorderLayout());
        this.settings = settings;
        this.encryptionLocked = encryptionLocked;
        final EncryptionPanel panel = new EncryptionPanel(this);
        // The panel is created first because this lambda captures it.
        apply.addActionListener(e -> {
            if (panel.isInputValid()) {
                panel.applySettings();
            }
        });
        add(panel, BorderLayout.CENTER);
        add(apply, BorderLayout.SOUTH);
    }

    static boolean isEncryptionLocked(final SecurityDialog dialog) {
        return dialog.encryptionLocked;
    }

    static SecuritySettings getSecuritySettings(final SecurityDialog dialog) {
        return dialog.settings;
    }

    /** encrypting needs a password; apply only what is valid */
    static void validate(final EncryptionPanel panel, final SecurityDialog dialog) {
        // True when encryption is off or either password field has at least one character; for
        // example, encrypt ticked with both fields blank gives false.
        final boolean valid = !EncryptionPanel.getEncryptBox(panel).isSelected()
                || EncryptionPanel.getUserPasswordField(panel).getPassword().length > 0
                || EncryptionPanel.getOwnerPasswordField(panel).getPassword().length > 0;
        // Apply is enabled from what setInputValid returns, not from valid directly.
        dialog.apply.setEnabled(EncryptionPanel.setInputValid(panel, valid));
    }
}
