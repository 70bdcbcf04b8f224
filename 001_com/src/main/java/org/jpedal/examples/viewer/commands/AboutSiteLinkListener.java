/*
 * Makes a label act as a link. The panel shows a hand cursor while the pointer is over the label
 * and the default cursor after it leaves. A click opens the label's text in the browser.
 */
package org.jpedal.examples.viewer.commands;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jpedal.utils.BrowserLauncher;
import org.jpedal.utils.LogWriter;

/**
 * opens the site named by the label in the browser
 */
class AboutSiteLinkListener extends MouseAdapter {

    private final JPanel panel;

    private final JLabel site;

    AboutSiteLinkListener(final JPanel panel, final JLabel site) {
        this.panel = panel;
        this.site = site;
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        panel.setCursor(Cursor.getDefaultCursor());
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        try {
            // The label's visible text itself is used as the address, so changing that text
            // changes where a click leads.
            BrowserLauncher.openURL(site.getText());
        } catch (final Exception ex) {
            // Any failure to open the browser is only logged, and only while LogWriter output is
            // on, so the user sees nothing.
            if (LogWriter.isOutput()) {
                LogWriter.writeLog(ex.toString());
            }
        }
    }
}
