package org.jpedal.examples.viewer.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

import org.jpedal.Decoder;
import org.jpedal.examples.viewer.gui.generic.CommonValues;
import org.jpedal.examples.viewer.gui.generic.PageListView;
import org.jpedal.examples.viewer.gui.generic.ToolBarControl;
import org.jpedal.gui.GuiContainer;
import org.jpedal.gui.GuiProperties;
import org.jpedal.gui.ViewerIcons;
import org.jpedal.utils.LogWriter;

/**
 * the main window: a desktop of frames, one for each file, the toolbar and a status line;
 * the frame of the file shown holds a split pane with the page list on the left and the page display on the right
 */
public class ViewerFrame implements GuiContainer {

    private static final int[][] ANCHORS = {
            {GridBagConstraints.NORTHWEST, GridBagConstraints.NORTH, GridBagConstraints.NORTHEAST},
            {GridBagConstraints.WEST, GridBagConstraints.CENTER, GridBagConstraints.EAST},
            {GridBagConstraints.SOUTHWEST, GridBagConstraints.SOUTH, GridBagConstraints.SOUTHEAST}};

    private final CommonValues values;

    private final Decoder decoder;

    private final GuiProperties properties = new GuiProperties();

    private final ViewerIcons icons = new ViewerIcons();

    private final PageNavigator navigator = new PageNavigator();

    private final MenuItems menuItems;

    private final Map<Integer, AbstractButton> options = new HashMap<>();

    private final JPanel content = new JPanel(new BorderLayout());

    private final JDesktopPane desktop = new JDesktopPane();

    private final JPanel decoderPanel;

    private final JPanel documentPanel = new JPanel(new BorderLayout());

    private final JScrollPane scrollPane, listPane = new JScrollPane();

    private final JSplitPane displayPane;

    private final JLabel status = new JLabel(" ");

    private boolean singlePageMode;

    public ViewerFrame(final CommonValues values, final Decoder decoder, final JPanel decoderPanel, final ToolBarControl toolbar) {
        this.values = values;
        this.decoder = decoder;
        this.decoderPanel = decoderPanel;
        menuItems = new MenuItems(toolbar);
        scrollPane = new JScrollPane(decoderPanel);
        displayPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPane, scrollPane);
        displayPane.setDividerLocation(150);
        documentPanel.add(displayPane);
        documentPanel.setPreferredSize(new Dimension(900, 600));
        content.add(desktop, BorderLayout.CENTER);
        content.add(status, BorderLayout.SOUTH);
    }

    /** show the document pane in a maximised frame of its own */
    JInternalFrame addDocumentFrame(final String title) {
        final JInternalFrame frame = addFrame(documentPanel, title, -1);
        try {
            frame.setMaximum(true);
        } catch (final PropertyVetoException e) {
            LogWriter.writeLog(e.toString());
        }
        return frame;
    }

    /** move the document pane into a frame */
    void showDocumentIn(final JInternalFrame frame) {
        frame.add(documentPanel);
        frame.revalidate();
    }

    @Override
    public void addPanel(final JPanel panel, final String title, final int index) {
        addFrame(panel, title, index);
    }

    private JInternalFrame addFrame(final JPanel panel, final String title, final int index) {
        final JInternalFrame frame = new JInternalFrame(title, true, true, true, true);
        frame.add(panel);
        frame.pack();
        desktop.add(frame, index);
        frame.setVisible(true);
        try {
            frame.setSelected(true);
        } catch (final PropertyVetoException e) {
            LogWriter.writeLog(e.toString());
        }
        return frame;
    }

    /** the desktop which holds the frames */
    public Component getFrame() {
        return desktop;
    }

    public void addOption(final int id, final AbstractButton option) {
        options.put(id, option);
    }

    /** 1 where the option is on, else 0 */
    public int getOption(final int id) {
        return options.get(id).isSelected() ? 1 : 0;
    }

    public void showMessageDialog(final String message, final String title, final int type) {
        JOptionPane.showMessageDialog(content, message, title, type);
    }

    public int showConfirmDialog(final String message, final String title, final int optionType, final int messageType) {
        return JOptionPane.showConfirmDialog(content, message, title, optionType, messageType);
    }

    @Override
    public Container getContentPane() {
        return content;
    }

    @Override
    public Component getDisplayPane() {
        return displayPane;
    }

    @Override
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public GuiProperties getProperties() {
        return properties;
    }

    @Override
    public ViewerIcons getIcons() {
        return icons;
    }

    @Override
    public CommonValues getValues() {
        return values;
    }

    @Override
    public Decoder getDecoder() {
        return decoder;
    }

    @Override
    public MenuItems getMenuItems() {
        return menuItems;
    }

    @Override
    public PageNavigator getNavigator() {
        return navigator;
    }

    @Override
    public void updateView(final int vertical, final int horizontal) {
        final GridBagConstraints place = new GridBagConstraints();
        place.weightx = 1;
        place.weighty = 1;
        place.anchor = ANCHORS[vertical == SwingConstants.TOP ? 0 : vertical == SwingConstants.BOTTOM ? 2 : 1]
                [horizontal == SwingConstants.LEFT ? 0 : horizontal == SwingConstants.RIGHT ? 2 : 1];
        final GridBagLayout layout = new GridBagLayout();
        for (final Component view : decoderPanel.getComponents()) {
            layout.setConstraints(view, place);
        }
        decoderPanel.setLayout(layout);
        decoderPanel.revalidate();
    }

    @Override
    public void refreshDisplay() {
        decoder.getLayout().applyZoom(decoder.getScaling());
        decoder.updatePage(values.getCurrentPage());
    }

    @Override
    public float getZoom() {
        return decoder.getScaling();
    }

    @Override
    public void setScrollPolicy(final ScrollPolicy policy) {
        if (policy.vertical) {
            scrollPane.setVerticalScrollBarPolicy(policy.policy);
        } else {
            scrollPane.setHorizontalScrollBarPolicy(policy.policy);
        }
    }

    @Override
    public void setSinglePageMode(final boolean singlePageMode) {
        this.singlePageMode = singlePageMode;
    }

    @Override
    public boolean isSinglePageMode() {
        return singlePageMode;
    }

    @Override
    public void setPageList(final PageListView pageList) {
        listPane.setViewportView(pageList);
    }

    @Override
    public void showMessage(final String message) {
        setStatus(message);
    }

    @Override
    public void setStatus(final String text) {
        status.setText(text);
    }
}
