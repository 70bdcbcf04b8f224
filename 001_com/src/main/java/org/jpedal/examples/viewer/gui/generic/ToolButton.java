package org.jpedal.examples.viewer.gui.generic;

import javax.swing.Icon;

/**
 * a button of the toolbar
 */
public interface ToolButton {

    void init(Icon icon, int id, String tooltip);

    void setEnabled(boolean enabled);

    void setName(String name);
}
