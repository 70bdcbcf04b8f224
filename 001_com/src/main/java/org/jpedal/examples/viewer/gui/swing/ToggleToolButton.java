/*
 * Sets a toggle button's icon and tooltip and stores its numeric id as text in the action command,
 * where listeners can read it back from the event.
 */
package org.jpedal.examples.viewer.gui.swing;

import javax.swing.Icon;
import javax.swing.JToggleButton;

import org.jpedal.examples.viewer.gui.generic.ToolButton;

/**
 * toolbar button; its action command is its id
 */
public class ToggleToolButton extends JToggleButton implements ToolButton {

    @Override
    public void init(final Icon icon, final int id, final String tooltip) {
        setIcon(icon);
        setToolTipText(tooltip);
        setActionCommand(String.valueOf(id));
    }
}
