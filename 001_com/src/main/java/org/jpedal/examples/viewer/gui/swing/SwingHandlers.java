package org.jpedal.examples.viewer.gui.swing;

import java.util.ArrayList;
import java.util.List;

/**
 * the handlers registered with the Swing viewer
 */
public class SwingHandlers {

    /**
     * Static, so handlers stay registered for the life of the program; registering one twice adds
     * it twice.
     */
    private static final List<SwingHandler> HANDLERS = new ArrayList<>();

    public static void register(final SwingHandler handler) {
        HANDLERS.add(handler);
    }
}
