/*
 * Operations the viewer calls on its toolbar: fetching buttons by id, enabling groups of buttons
 * and the page menu, and showing, enabling or updating the bar from a container's state.
 */
package org.jpedal.examples.viewer.gui.generic;

import org.jpedal.gui.GuiContainer;

/**
 * the toolbar of the viewer
 */
public interface ToolBarControl {

    ToolButton getButton(int id);

    void setBackButtonsEnabled(boolean newstate);

    void setForwardButtonsEnabled(boolean newstate);

    void setPageMenuEnabled(boolean newstate);

    void selectButton(int num);

    void updateSeparators();

    void updateState(GuiContainer guiContainer);

    void setToolBarVisible(boolean visible);

    void setToolBarEnabled(boolean enabled);
}
