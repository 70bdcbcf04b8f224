package org.jpedal.utils;

import java.awt.Desktop;
import java.net.URI;

/**
 * opens web pages in the browser of the desktop
 */
public class BrowserLauncher {

    /** throws where the desktop has no browser to open the page in */
    public static void openURL(final String url) throws Exception {
        // Checked first so that a desktop with no browse support throws, with the URL as its
        // message.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new UnsupportedOperationException(url);
        }
        Desktop.getDesktop().browse(new URI(url));
    }
}
