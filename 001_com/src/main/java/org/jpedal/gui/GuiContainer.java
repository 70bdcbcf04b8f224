package org.jpedal.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jpedal.Decoder;
import org.jpedal.examples.viewer.gui.MenuItems;
import org.jpedal.examples.viewer.gui.PageNavigator;
import org.jpedal.examples.viewer.gui.ScrollPolicy;
import org.jpedal.examples.viewer.gui.generic.CommonValues;
import org.jpedal.examples.viewer.gui.generic.PageListView;

/**
 * the window of the viewer as its parts see it
 */
public interface GuiContainer {

    Container getContentPane();

    /** the split pane with the page display on the right */
    Component getDisplayPane();

    JScrollPane getScrollPane();

    GuiProperties getProperties();

    ViewerIcons getIcons();

    CommonValues getValues();

    Decoder getDecoder();

    MenuItems getMenuItems();

    PageNavigator getNavigator();

    /** lay the page display out with the given SwingConstants alignments */
    void updateView(int vertical, int horizontal);

    void refreshDisplay();

    float getZoom();

    void setScrollPolicy(ScrollPolicy policy);

    void setSinglePageMode(boolean singlePageMode);

    boolean isSinglePageMode();

    void setPageList(PageListView pageList);

    /** show a panel in a frame of its own */
    void addPanel(JPanel panel, String title, int index);

    void showMessage(String message);

    void setStatus(String status);
}
