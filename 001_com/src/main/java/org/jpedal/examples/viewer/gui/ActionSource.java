package org.jpedal.examples.viewer.gui;

/**
 * gives the listener which runs the commands of the buttons
 */
public interface ActionSource {

    /**
     * Returns Object, so callers cast it to the listener type they expect.
     */
    Object getActionListener();
}
