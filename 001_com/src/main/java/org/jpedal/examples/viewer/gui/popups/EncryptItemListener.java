/*
 * Keeps the permission and password controls of an EncryptionPanel in step with its encrypt box.
 * On any item change it enables all twelve controls when the box is ticked and disables them when
 * it is not.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

/**
 * enables the permissions and passwords while encryption is on
 */
class EncryptItemListener implements ItemListener {

    private final EncryptionPanel panel;

    EncryptItemListener(final EncryptionPanel panel, final SecurityDialog dialog) {
        this.panel = panel;
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        // Reads the box itself rather than the event's state change, so the result is the same
        // whichever item fired.
        final boolean on = EncryptionPanel.getEncryptBox(panel).isSelected();
        for (final JComponent part : new JComponent[] {EncryptionPanel.getPrintAllowedBox(panel), EncryptionPanel.getModifyAllowedBox(panel),
                EncryptionPanel.getCopyAllowedBox(panel), EncryptionPanel.getAnnotateAllowedBox(panel), EncryptionPanel.getFormsAllowedBox(panel),
                EncryptionPanel.getExtractAllowedBox(panel), EncryptionPanel.getAssembleAllowedBox(panel), EncryptionPanel.getPrintHighResBox(panel),
                EncryptionPanel.getUserPasswordField(panel), EncryptionPanel.getOwnerPasswordField(panel),
                EncryptionPanel.getShowUserPasswordBox(panel), EncryptionPanel.getShowOwnerPasswordBox(panel)}) {
            part.setEnabled(on);
        }
    }
}
