package org.jpedal.examples.viewer.gui.swing;

/**
 * a handler added to the Swing viewer
 */
public interface SwingHandler {
}
