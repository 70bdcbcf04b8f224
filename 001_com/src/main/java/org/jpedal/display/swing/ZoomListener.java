/*
 * Reacts to a change in a zoom value. It refreshes the display first and then updates the
 * navigator with the GUI, so the navigator reads the view after the refresh.
 */
package org.jpedal.display.swing;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.jpedal.display.Display;
import org.jpedal.gui.GuiContainer;

/**
 * redraws the page when the zoom value changes
 */
class ZoomListener implements ChangeListener<Number> {

    private final Display display;

    private final GuiContainer gui;

    ZoomListener(final Display display, final GuiContainer gui) {
        this.display = display;
        this.gui = gui;
    }

    @Override
    public void changed(final ObservableValue<? extends Number> value, final Number oldZoom, final Number newZoom) {
        display.refreshView();
        gui.getNavigator().update(gui);
    }
}
