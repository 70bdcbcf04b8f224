package org.jpedal.examples.viewer.gui;

/**
 * what the parts of the viewer call back on its window
 */
public interface ViewerCallbacks {

    /**
     * Shows the message in a dialog over the window.
     */
    void showMessageDialog(String message);
}
