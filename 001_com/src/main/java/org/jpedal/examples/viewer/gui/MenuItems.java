/*
 * Builds a Page menu whose five items each click the toolbar button with a given id, so the menu
 * and the buttons run the same command. The enabling methods switch the items in the same groups
 * the toolbar uses: first and previous, next and last, and go-to alone.
 */
package org.jpedal.examples.viewer.gui;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.jpedal.examples.viewer.gui.generic.ToolBarControl;

/**
 * the menus of the viewer; the page menu runs the page buttons of the toolbar
 */
public class MenuItems extends JMenuBar {

    private final JMenuItem first, previous, next, last, gotoPage;

    public MenuItems(final ToolBarControl toolbar) {
        final JMenu pages = add(new JMenu("Page"));
        first = addItem(pages, "First", 59, toolbar);
        previous = addItem(pages, "Previous", 58, toolbar);
        next = addItem(pages, "Next", 57, toolbar);
        last = addItem(pages, "Last", 60, toolbar);
        gotoPage = addItem(pages, "Go to", 61, toolbar);
    }

    private static JMenuItem addItem(final JMenu menu, final String text, final int id, final ToolBarControl toolbar) {
        final JMenuItem item = menu.add(text);
        // The button is looked up on every click rather than once. It must be an AbstractButton,
        // or the cast fails when the item is chosen.
        item.addActionListener(e -> ((AbstractButton) toolbar.getButton(id)).doClick());
        return item;
    }

    /**
     * first and previous are always enabled or disabled together, as are next and last below.
     */
    public void setBackNavigationEnabled(final boolean on) {
        first.setEnabled(on);
        previous.setEnabled(on);
    }

    public void setForwardNavigationEnabled(final boolean on) {
        next.setEnabled(on);
        last.setEnabled(on);
    }

    public void setPageNavigationEnabled(final boolean on) {
        gotoPage.setEnabled(on);
    }
}
