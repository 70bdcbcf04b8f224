/*
 * Builds the decoder, its page display, the window and the toolbar, wires them together, and opens
 * each file named on the command line. The shared ViewerState drives what is shown: its change
 * listener calls showPage, so any setCurrentPage redraws the page and updates the toolbar and the
 * navigator. actionPerformed reads a toolbar action command as a numeric id, while menu items call
 * command classes directly. Opener gives each file its own internal frame, and activating that
 * frame moves the single document pane into it.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.jpedal.DecoderImpl;
import org.jpedal.DecoderPanel;
import org.jpedal.display.swing.SwingPageDisplay;
import org.jpedal.examples.viewer.ViewerState;
import org.jpedal.examples.viewer.commands.AboutCommand;
import org.jpedal.examples.viewer.commands.PageSelectCommand;
import org.jpedal.examples.viewer.commands.PopupCommand;
import org.jpedal.examples.viewer.commands.PrintCommand;
import org.jpedal.examples.viewer.commands.ToggleOptionCommand;
import org.jpedal.examples.viewer.gui.generic.PageListModel;
import org.jpedal.examples.viewer.gui.popups.SecurityDialog;
import org.jpedal.examples.viewer.gui.popups.SecuritySettings;
import org.jpedal.examples.viewer.gui.swing.ThumbnailPanel;
import org.jpedal.examples.viewer.utils.PrintHandler;
import org.jpedal.examples.viewer.utils.PrintSettings;
import org.jpedal.exception.PdfException;
import org.jpedal.utils.BackgroundTask;

/**
 * the viewer: opens the PDF files named on the command line, each in a frame of its own, and shows their pages
 */
public class Viewer implements ActionSource, ActionListener {

    /** the toolbar buttons by id, with their tooltips */
    private static final int[] BUTTONS = {59, 58, 57, 60, 61, 29, 9, 6, 10, 12, 13};

    /**
     * Parallel to BUTTONS: index i pairs a tooltip with a button id, so both arrays must keep the
     * same length and order.
     */
    private static final String[] TOOLTIPS = {"First page", "Previous page", "Next page", "Last page", "Go to page",
            "Page size", "Zoom out", "Zoom in", "Rotate", "Print", "Find"};

    /** id of the smooth drawing option */
    private static final int SMOOTH = 250;

    public final ViewerState values = new ViewerState();

    public final DecoderImpl decoder = new DecoderImpl(true);

    public final ToolBarManager toolbar = new ToolBarManager();

    public final ViewerFrame gui;

    public final SwingPageDisplay display;

    public final Opener opener = new Opener();

    public final SecuritySettings security = new SecuritySettings();

    public final PrintSettings printSettings = new PrintSettings();

    public final PrintHandler printer = new PrintHandler();

    public final ThumbnailPanel search;

    /** entries of the open document to step back through, filled by what finds them */
    public PageListModel pageList = new PageListModel(2, 1);

    public Viewer() {
        final DecoderPanel panel = new DecoderPanel(decoder);
        gui = new ViewerFrame(values, decoder, panel, toolbar);
        display = new SwingPageDisplay(gui, panel);
        decoder.setDisplay(display);
        search = new ThumbnailPanel(gui, panel, values);
        search.pageList = pageList;

        toolbar.createButtons(true);
        for (int i = 0; i < BUTTONS.length; i++) {
            toolbar.addButton(0, TOOLTIPS[i], TOOLTIPS[i], BUTTONS[i], values, gui, this, null, null);
        }
        toolbar.getToolBar().add(gui.getNavigator());
        gui.getContentPane().add(toolbar.getToolBar(), BorderLayout.NORTH);

        final JMenu view = gui.getMenuItems().add(new JMenu("View"));
        view.add("About").addActionListener(e -> AboutCommand.showAbout(null, gui));
        final JCheckBoxMenuItem smooth = new JCheckBoxMenuItem("Smooth", true);
        // Registering the box under SMOOTH lets the frame's getOption(250) report 1 while the box
        // is ticked; it starts ticked.
        gui.addOption(SMOOTH, smooth);
        smooth.addActionListener(e -> ToggleOptionCommand.toggleOption(null, gui, values, decoder));
        view.add(smooth);
        // The dialog's flag is true only when a document is open and also encrypted.
        view.add("Security").addActionListener(e -> gui.addPanel(new SecurityDialog(security, decoder.isOpen() && decoder.isEncrypted()), "Security", -1));
        view.add("Previous entry").addActionListener(e -> PageSelectCommand.selectPage(null, values, gui, decoder, pageList));

        display.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    // Only a right click opens the popup, and its screen x is stored first.
                    values.setPopupX(e.getXOnScreen());
                    PopupCommand.runPopup(null, values, gui, decoder);
                }
            }
        });
        // The event itself is ignored: every property change fired by values redraws the current
        // page.
        values.addPropertyChangeListener(e -> showPage());
    }

    public static void main(final String[] args) {
        final Viewer viewer = new Viewer();
        final JFrame window = new JFrame();
        window.setJMenuBar(viewer.gui.getMenuItems());
        window.setContentPane(viewer.gui.getContentPane());
        window.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        window.setSize(1000, 760);
        window.setVisible(true);
        // Each argument is taken as a file name, and the returned task is started at once.
        viewer.openFiles(Arrays.asList(args)).start();
    }

    /** the task which opens the files */
    public BackgroundTask openFiles(final List<String> names) {
        return new CloseFramesTask(this, names);
    }

    @Override
    public Object getActionListener() {
        return this;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The command must be a decimal id, or parseInt throws NumberFormatException; ids with no
        // case here do nothing.
        switch (Integer.parseInt(e.getActionCommand())) {
            case 6:
                zoom(1.25f);
                break;
            case 9:
                zoom(0.8f);
                break;
            case 10:
                decoder.rotate(90);
                gui.refreshDisplay();
                break;
            case 12:
                PrintCommand.printDocument(null, gui, values, printSettings, printer, decoder);
                break;
            case 13:
                gui.addPanel(search, "Find", -1);
                break;
            default:
                break;
        }
    }

    private void zoom(final float factor) {
        // Multiplies the current scale: from 1.0, zoom in gives 1.25, and zoom out from there
        // gives 1.25 × 0.8 = 1.0 again.
        decoder.updateZoom(decoder.getScaling() * factor, values.getCurrentPage());
        gui.refreshDisplay();
    }

    private void showPage() {
        // The page is drawn first. The toolbar state and the navigator text, which reads the page
        // and the zoom, are updated after it.
        decoder.updatePage(values.getCurrentPage());
        toolbar.updateState(gui);
        gui.getNavigator().update(gui);
    }

    private void load(final String name) throws PdfException {
        // The busy flag is cleared in finally, so a failed open does not leave it set.
        ViewerState.setBusy(true);
        try {
            decoder.openPdfFile(name);
        } finally {
            ViewerState.setBusy(false);
        }
        // Reached only when the open succeeded; on PdfException the previous file's values stay as
        // they were.
        values.setCurrentFile(name);
        values.setPageCount(decoder.getPageCount());
        values.setPrintingEnabled(decoder.isPrintingAllowed());
        // Gives the new document a fresh entry list, shared by the viewer and the thumbnail panel.
        pageList = search.pageList = new PageListModel(2, 1);
        toolbar.setPageMenuEnabled(decoder.getPageCount() > 1);
        values.setCurrentPage(1);
        // Called directly because PropertyChangeSupport fires nothing when the page was already 1.
        showPage();
    }

    /**
     * opens a file in a frame of its own, which shows the file again when it is selected
     */
    public final class Opener {

        public void openFile(final String name) throws PdfException {
            values.setSelectedFile(name);
            // The new frame is selected inside addDocumentFrame before this listener is attached,
            // so the load at the end of this method does the first load.
            final JInternalFrame frame = gui.addDocumentFrame(name);
            frame.addInternalFrameListener(new InternalFrameAdapter() {
                @Override
                public void internalFrameActivated(final InternalFrameEvent e) {
                    // A Swing component has only one parent, so adding the shared document pane
                    // here removes it from the previous frame.
                    gui.showDocumentIn(frame);
                    // Example: with files A and B open and B current, activating A reloads A;
                    // activating A once more loads nothing.
                    if (!name.equals(values.getCurrentFile())) {
                        values.setSelectedFile(name);
                        try {
                            load(name);
                        } catch (final PdfException ex) {
                            // Open errors go to the status line instead of out of the listener.
                            gui.showMessage(ex.getMessage());
                        }
                    }
                }
            });
            // The first load of this file.
            load(name);
        }
    }
}
