/*
 * Drives the Swing viewer end to end on PDFs that PDFBox writes into a temporary folder. Files are
 * opened through Viewer.openFiles(...).execute(). Components are then reached by fixed child
 * indexes, and the decoder panel is painted into an image so that pixels can be checked. Dialog
 * tests skip headless runs and start a Swing Timer that answers every JOptionPane as it appears.
 * They also run the click that shows the dialog on the event thread, so the modal show can return.
 * The last tests check TextLineBuffer, ViewerStore and ViewerObject on their own.
 */
package org.jpedal.examples.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.jpedal.DecoderPanel;
import org.jpedal.examples.viewer.commands.AboutCommand;
import org.jpedal.examples.viewer.commands.PageSelectCommand;
import org.jpedal.examples.viewer.commands.PopupCommand;
import org.jpedal.examples.viewer.gui.ToolBarManager;
import org.jpedal.examples.viewer.gui.Viewer;
import org.jpedal.examples.viewer.gui.popups.SecurityDialog;
import org.jpedal.examples.viewer.objects.ViewerObject;
import org.jpedal.examples.viewer.objects.ViewerStore;
import org.jpedal.examples.viewer.utils.PrintHandler;
import org.jpedal.objects.TextLineBuffer;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewerTest {

    /**
     * Opaque ARGB ints, comparable to what getRGB returns for a TYPE_INT_RGB image.
     */
    private static final int RED = Color.RED.getRGB(), WHITE = Color.WHITE.getRGB();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** pages of 200 x 100 with a red square at the top left and a black diagonal line */
    private String pdf(final int pages) throws IOException {
        // PDF coordinates start at the lower left, so the rectangle (0, 50, 50, 50) is the top
        // left 50 x 50 of the page, and the line runs from (60, 0) to (200, 90).
        final File file = folder.newFile();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                final PDPage page = new PDPage(new PDRectangle(200, 100));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(Color.RED);
                    content.addRect(0, 50, 50, 50);
                    content.fill();
                    content.moveTo(60, 0);
                    content.lineTo(200, 90);
                    content.stroke();
                }
            }
            document.save(file);
        }
        return file.getPath();
    }

    private static Viewer open(final String... files) {
        // execute runs on the calling thread, so the tests read values and frames right after open
        // returns.
        final Viewer viewer = new Viewer();
        viewer.openFiles(Arrays.asList(files)).execute();
        return viewer;
    }

    /** the decoder panel painted as the window shows it; the page sits 10 pixels in */
    private static BufferedImage shown(final Viewer viewer) {
        // The display's parent is the decoder panel, sized to its preferred size so the whole page
        // is painted. At scale 1 the red square covers pixels 10 to 59 each way.
        final Container panel = viewer.display.getParent();
        panel.setSize(panel.getPreferredSize());
        panel.doLayout();
        final BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        panel.paint(g);
        g.dispose();
        return image;
    }

    private static JInternalFrame[] frames(final Viewer viewer) {
        // The viewer's frame is a desktop pane, and each open file or panel is an internal frame
        // in it.
        return ((JDesktopPane) viewer.gui.getFrame()).getAllFrames();
    }

    private static AbstractButton button(final Viewer viewer, final int id) {
        return (AbstractButton) viewer.toolbar.getButton(id);
    }

    /** answers each dialog that shows, again while it still shows, counting the dialogs */
    private static Timer answer(final AtomicInteger count, final Consumer<JOptionPane> answer) {
        // Set.add is true only for a window not seen before, so each dialog is counted once, while
        // the answer is applied again on every 100 ms tick until the dialog closes.
        final Set<Window> answered = new HashSet<>();
        final Timer timer = new Timer(100, e -> {
            for (final Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    if (answered.add(window)) {
                        count.incrementAndGet();
                    }
                    // after the events already queued: a dialog resets its value when its shown event is handled
                    SwingUtilities.invokeLater(() -> answer.accept((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)));
                }
            }
        });
        timer.start();
        return timer;
    }

    /**
     * runs what shows a modal dialog on the event thread, as a click does: a dialog shown from another
     * thread and hidden before its show starts waiting never lets that show return
     */
    private static void onEventThread(final Runnable action) throws Exception {
        // An Error such as an AssertionError thrown inside the action is rethrown as itself, so a
        // test can catch it (see the page popup test).
        try {
            SwingUtilities.invokeAndWait(action);
        } catch (final InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (RuntimeException) e.getCause();
        }
    }

    private static Viewer openOnEventThread(final String... files) throws Exception {
        // A one-element array carries the result out of the lambda, which cannot assign to a local
        // variable.
        final Viewer[] viewer = new Viewer[1];
        onEventThread(() -> viewer[0] = open(files));
        return viewer[0];
    }

    @Test
    public void opensEachFileInItsFrameAndShowsTheFirstPage() throws IOException {
        final String first = pdf(1), second = pdf(3);
        final Viewer viewer = open(first, second);

        // The file opened last becomes current, and its frame is listed first.
        assertEquals(second, viewer.values.getCurrentFile());
        assertEquals(3, viewer.values.getPageCount());
        assertEquals(1, viewer.values.getPage());
        assertEquals(2, frames(viewer).length);
        assertEquals(second, frames(viewer)[0].getTitle());
        assertEquals(first, frames(viewer)[1].getTitle());

        final BufferedImage shown = shown(viewer);
        // (35, 35) is inside the red square. (40, 85) is below it and at page x 30, left of where
        // the line starts at 60, so it is white.
        assertEquals(RED, shown.getRGB(35, 35));
        assertEquals(WHITE, shown.getRGB(40, 85));
    }

    @Test
    public void anUnreadableFileGivesItsMessageAndClosesItsFrame() throws Exception {
        // A real display is needed because the error message is a modal dialog.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final File bad = folder.newFile();
        Files.write(bad.toPath(), new byte[] {1, 2, 3});
        final String good = pdf(1);
        final AtomicInteger dialogs = new AtomicInteger();
        // Answering NO to the error dialog leaves the bad file with no frame and no current file.
        final Timer no = answer(dialogs, pane -> pane.setValue(JOptionPane.NO_OPTION));
        try {
            Viewer viewer = openOnEventThread(bad.getPath());
            assertEquals(1, dialogs.get());
            assertEquals(0, frames(viewer).length);
            assertNull(viewer.values.getCurrentFile());

            // With a good file after the bad one, NO still opens nothing; only one more dialog is
            // counted.
            viewer = openOnEventThread(bad.getPath(), good);
            assertEquals(2, dialogs.get());
            assertEquals(0, frames(viewer).length);
        } finally {
            no.stop();
        }
        // Answering YES lets the viewer go on to the good file, which becomes current in a single
        // frame.
        final Timer yes = answer(dialogs, pane -> pane.setValue(JOptionPane.YES_OPTION));
        try {
            final Viewer viewer = openOnEventThread(bad.getPath(), good);
            assertEquals(3, dialogs.get());
            assertEquals(good, viewer.values.getCurrentFile());
            assertEquals(1, frames(viewer).length);
        } finally {
            yes.stop();
        }
    }

    @Test
    public void showsThePageInTheDecoderPanelAtTheZoom() throws IOException {
        final Viewer viewer = open(pdf(1));

        assertTrue(viewer.display.getParent() instanceof DecoderPanel);
        // 220 x 120 is the 200 x 100 page plus 10 pixels on each side.
        assertEquals(new Dimension(220, 120), viewer.display.getPreferredSize());

        viewer.decoder.updateZoom(2f, 1);
        viewer.gui.refreshDisplay();
        // At zoom 2 the size becomes 400 + 20 by 200 + 20, and the navigator shows the page count
        // and 200%.
        assertEquals(new Dimension(420, 220), viewer.display.getPreferredSize());
        assertEquals("1 / 1  200%", viewer.gui.getNavigator().getText());
        final BufferedImage shown = shown(viewer);
        // At 2x the square covers pixels 10 to 109, so (105, 105) is red. (115, 115) maps to page
        // point 52.5, outside the square and left of the line, so it is white.
        assertEquals(RED, shown.getRGB(105, 105));
        assertEquals(WHITE, shown.getRGB(115, 115));
    }

    @Test
    public void aPageZoomedPastTheWindowShowsScrollBars() throws IOException {
        final Viewer viewer = open(pdf(1));
        viewer.decoder.updateZoom(2f, 1);
        viewer.gui.refreshDisplay();
        final JScrollPane pane = viewer.gui.getScrollPane();
        // A 200 x 100 pane is smaller than the 420 x 220 view, so both scroll bars show.
        pane.setSize(200, 100);
        pane.doLayout();
        assertTrue(pane.getVerticalScrollBar().isVisible() && pane.getHorizontalScrollBar().isVisible());
    }

    @Test
    public void toolbarButtonsTurnZoomAndRotateThePages() throws IOException {
        final Viewer viewer = open(pdf(3));
        final ToolBarManager toolbar = viewer.toolbar;

        // Each click is checked against the page it lands on: on page 3, 57 and 60 are disabled,
        // and on page 1, 58 and 59 are.
        button(viewer, 57).doClick();
        assertEquals(2, viewer.values.getPage());
        button(viewer, 60).doClick();
        assertEquals(3, viewer.values.getPage());
        assertFalse(button(viewer, 57).isEnabled() || button(viewer, 60).isEnabled());
        assertTrue(button(viewer, 58).isEnabled() && button(viewer, 59).isEnabled());
        // doClick on the disabled button leaves the page at 3.
        button(viewer, 57).doClick();
        assertEquals(3, viewer.values.getPage());
        button(viewer, 58).doClick();
        assertEquals(2, viewer.values.getPage());
        button(viewer, 59).doClick();
        assertEquals(1, viewer.values.getPage());
        assertFalse(button(viewer, 58).isEnabled() || button(viewer, 59).isEnabled());
        assertTrue(button(viewer, 57).isEnabled() && button(viewer, 60).isEnabled() && button(viewer, 52).isEnabled());

        toolbar.setPageMenuEnabled(false);
        assertFalse(button(viewer, 57).isEnabled());
        toolbar.setPageMenuEnabled(true);
        assertTrue(button(viewer, 57).isEnabled());

        button(viewer, 29).doClick();
        // The status label at content pane index 1 shows the page size after this click.
        assertEquals("200 x 100", ((JLabel) viewer.gui.getContentPane().getComponent(1)).getText());

        button(viewer, 6).doClick();
        assertEquals(1.25f, viewer.decoder.getScaling(), 0.001f);
        button(viewer, 9).doClick();
        assertEquals(1f, viewer.decoder.getScaling(), 0.001f);
        button(viewer, 10).doClick();
        // After rotating, the preferred size swaps to 120 x 220.
        assertEquals(new Dimension(120, 220), viewer.display.getPreferredSize());
    }

    @Test
    public void goToPageGoesToTheAnsweredPage() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final Viewer viewer = open(pdf(3));
        final AtomicInteger dialogs = new AtomicInteger();
        // The answer types 3 into the input field and confirms it, so the viewer goes to that
        // page.
        final Timer timer = answer(dialogs, pane -> {
            pane.setInputValue("3");
            pane.setValue(JOptionPane.OK_OPTION);
        });
        try {
            onEventThread(() -> button(viewer, 61).doClick());
        } finally {
            timer.stop();
        }
        assertEquals(1, dialogs.get());
        assertEquals(3, viewer.values.getPage());
    }

    @Test
    public void stepsBackThroughThePageList() throws Exception {
        // "beta" is on pages 1 and 3; button 13 opens the search panel, whose first row holds the
        // text field and the search button.
        final Viewer viewer = open(text("beta", "gamma", "beta gamma beta"));
        button(viewer, 13).doClick();
        final JPanel line = (JPanel) ((JPanel) viewer.search.getComponent(0)).getComponent(0);
        ((JTextField) line.getComponent(0)).setText("beta");
        ((AbstractButton) line.getComponent(1)).doClick();
        // The search finishes on another thread, so the test waits until button 19 becomes
        // enabled.
        waitFor(() -> button(viewer, 19).isEnabled());
        assertEquals(1, viewer.values.getPage());
        // The decoder's own hit areas serve as the expected highlights.
        final List<int[]> first = viewer.decoder.findText(1, "beta", false), third = viewer.decoder.findText(3, "beta", false);
        final AbstractButton previous = (AbstractButton) viewer.gui.getMenuItems().getMenu(1).getItem(3);

        // In range queue mode the menu item jumps to page 3 and highlights every hit there; with
        // the mode off, only the first hit is highlighted.
        viewer.values.setRangeQueueMode(true);
        previous.doClick();
        assertEquals(3, viewer.values.getPage());
        assertArrayEquals(third.toArray(new int[0][]), viewer.decoder.getRenderer().getAreas(3));

        viewer.values.setRangeQueueMode(false);
        previous.doClick();
        assertEquals(3, viewer.values.getPage());
        assertArrayEquals(new int[][] {third.get(0)}, viewer.decoder.getRenderer().getAreas(3));

        // With null arguments the selection runs past the end: it returns END_PAGE_REACHED, wraps
        // to page 1 with its first hit and clears page 3's highlights.
        assertEquals(ViewerConstants.END_PAGE_REACHED, select(viewer));
        assertEquals(1, viewer.values.getPage());
        assertArrayEquals(new int[][] {first.get(0)}, viewer.decoder.getRenderer().getAreas(1));
        assertEquals(0, viewer.decoder.getRenderer().getAreas(3).length);
        // A non-null empty argument array returns null.
        assertNull(PageSelectCommand.selectPage(new Object[0], viewer.values, viewer.gui, viewer.decoder, viewer.pageList));

        ((JTextField) line.getComponent(0)).setText("gamma");
        ((AbstractButton) line.getComponent(1)).doClick();
        // "gamma" is on pages 2 and 3, so the new search starts on page 2, and the item then moves
        // to page 3.
        waitFor(() -> button(viewer, 19).isEnabled());
        assertEquals(2, viewer.values.getPage());
        previous.doClick();
        assertEquals(3, viewer.values.getPage());
    }

    private static Object select(final Viewer viewer) {
        return PageSelectCommand.selectPage(null, viewer.values, viewer.gui, viewer.decoder, viewer.pageList);
    }

    @Test
    public void aboutShowsItsPanelInAFrame() {
        final Viewer viewer = new Viewer();
        // A non-null argument array shows nothing; only null opens the about frame.
        AboutCommand.showAbout(new Object[0], viewer.gui);
        assertEquals(0, frames(viewer).length);

        AboutCommand.showAbout(null, viewer.gui);
        assertEquals(1, frames(viewer).length);
        final JPanel about = (JPanel) frames(viewer)[0].getContentPane().getComponent(0);
        final JLabel logo = (JLabel) ((JPanel) about.getComponent(1)).getComponent(1);
        // The test expects the logo label's icon to report no positive width.
        assertTrue(logo.getIcon().getIconWidth() <= 0);
    }

    @Test
    public void togglingTheOptionRedrawsThePageWithoutSmoothing() throws Exception {
        final Viewer viewer = open(pdf(1));
        // The stroked diagonal is drawn with grey edge pixels at first; the menu toggle sets
        // option 250 to 0, and neither the page image nor the panel then has any grey.
        assertTrue(hasGrey(viewer.decoder.getPageAsImage(1)));

        ((AbstractButton) viewer.gui.getMenuItems().getMenu(1).getItem(1)).doClick();
        assertEquals(0, viewer.gui.getOption(250));
        assertFalse(hasGrey(viewer.decoder.getPageAsImage(1)));
        assertFalse(hasGrey(shown(viewer)));
    }

    /**
     * A pixel counts as grey when it is not black, white or 0x808080 and its blue byte equals its
     * red byte: 0x404040 gives 0x40 == 0x40 (grey), while 0xff0000 gives 0x00 != 0xff (not grey).
     */
    private static boolean hasGrey(final BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                final int rgb = image.getRGB(x, y) & 0xffffff;
                if (rgb != 0 && rgb != 0xffffff && rgb != 0x808080 && (rgb & 0xff) == (rgb >> 16)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pagePopupWithoutAFileShowsNoPopup() {
        final Viewer viewer = new Viewer();
        // With no file open the popup does nothing, and the status label stays empty.
        PopupCommand.runPopup(null, viewer.values, viewer.gui, viewer.decoder);
        assertEquals("", ((JLabel) viewer.gui.getContentPane().getComponent(1)).getText());
    }

    @Test
    public void pagePopupGoesOnIntoTheUnsupportedError() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final Viewer viewer = open(pdf(2));
        final AtomicInteger dialogs = new AtomicInteger();
        // Cancelling the first dialog ends the popup quietly after one dialog.
        Timer timer = answer(dialogs, pane -> pane.setValue(JOptionPane.CANCEL_OPTION));
        try {
            onEventThread(() -> PopupCommand.runPopup(null, viewer.values, viewer.gui, viewer.decoder));
        } finally {
            timer.stop();
        }
        assertEquals(1, dialogs.get());
        // Confirming instead goes on into an AssertionError from the popup, which the test
        // requires after a second dialog.
        timer = answer(dialogs, pane -> pane.setValue(JOptionPane.OK_OPTION));
        AssertionError unsupported = null;
        try {
            onEventThread(() -> PopupCommand.runPopup(null, viewer.values, viewer.gui, viewer.decoder));
        } catch (final AssertionError e) {
            unsupported = e;
        } finally {
            timer.stop();
        }
        assertEquals(2, dialogs.get());
        assertNotNull(unsupported);
    }

    private static void waitFor(final BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 seconds), then asserts once more so that a
        // timeout fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String status(final Viewer viewer) {
        return ((JLabel) viewer.gui.getContentPane().getComponent(1)).getText();
    }

    /** pages of 200 x 100 with a line of text on each */
    private String text(final String... lines) throws IOException {
        // Each line is written in 12-point Helvetica at (10, 50) on its own 200 x 100 page.
        final File file = folder.newFile();
        try (PDDocument document = new PDDocument()) {
            for (final String line : lines) {
                final PDPage page = new PDPage(new PDRectangle(200, 100));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    content.newLineAtOffset(10, 50);
                    content.showText(line);
                    content.endText();
                }
            }
            document.save(file);
        }
        return file.getPath();
    }

    @Test
    public void searchListsTheHitsAsThumbnailsAndShowsThemOnTheirPage() throws Exception {
        final Viewer viewer = open(text("alpha", "gamma", "beta gamma beta"));
        button(viewer, 13).doClick();
        // The search panel is the content of the first internal frame.
        assertEquals(viewer.search, frames(viewer)[0].getContentPane().getComponent(0));

        final JPanel options = (JPanel) viewer.search.getComponent(1);
        final JLabel link = (JLabel) ((JPanel) viewer.search.getComponent(0)).getComponent(1);
        // Calls the link label's last mouse listener directly with a null event, which shows the
        // options panel.
        link.getMouseListeners()[link.getMouseListeners().length - 1].mouseClicked(null);
        assertTrue(options.isVisible());
        ((JCheckBox) options.getComponent(3)).setSelected(true);

        final JPanel line = (JPanel) ((JPanel) viewer.search.getComponent(0)).getComponent(0);
        ((JTextField) line.getComponent(0)).setText("BETA");
        ((AbstractButton) line.getComponent(1)).doClick();
        // Waits for both "beta" hits on page 3 ("beta gamma beta") to be highlighted.
        waitFor(() -> viewer.decoder.getRenderer().getAreas(3).length == 2);
        assertEquals(3, viewer.values.getPage());
        final int[][] areas = viewer.decoder.getRenderer().getAreas(3);
        // The hits should match text that starts at x 10 on baseline 50 of a 100-high page:
        // leftmost x about 10, y between 35 and 50 and width over 20.
        assertEquals(10, Math.min(areas[0][0], areas[1][0]), 1);
        assertTrue(areas[0][1] > 35 && areas[0][1] < 50 && areas[0][2] > 20);

        // The thumbnail list sits on the left side of the split display pane and gets one entry
        // per hit.
        final JScrollPane list = (JScrollPane) ((JSplitPane) viewer.gui.getDisplayPane()).getLeftComponent();
        waitFor(() -> ((JList<?>) list.getViewport().getView()).getModel().getSize() == 2);
        waitFor(() -> button(viewer, 19).isEnabled());
    }

    @Test
    public void printWithoutAFileOrPermissionOnlySaysSo() throws IOException {
        Viewer viewer = new Viewer();
        // With no file open, clicking print leaves the status empty.
        button(viewer, 12).doClick();
        assertEquals("", status(viewer));

        final File file = folder.newFile();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            final AccessPermission permission = new AccessPermission();
            // Printing is forbidden, but the empty user password lets the viewer open the file.
            permission.setCanPrint(false);
            document.protect(new StandardProtectionPolicy("owner", "", permission));
            document.save(file);
        }
        viewer = open(file.getPath());
        // The status is set first so the assertion proves the click cleared it, and no print job
        // is left running.
        viewer.gui.setStatus("x");
        button(viewer, 12).doClick();
        assertEquals("", status(viewer));
        assertFalse(PrintHandler.hasActivePrints());
    }

    @Test
    public void printGoesThroughItsDialogToTheNoPrinterMessage() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Runs only where JavaFX reports no printers, so the print dialog leads to the no-printer
        // path.
        Assume.assumeTrue(javafx.print.Printer.getAllPrinters().isEmpty());
        final Viewer viewer = open(pdf(2));
        viewer.gui.setStatus("x");
        final AtomicInteger dialogs = new AtomicInteger();
        final Timer ok = answer(dialogs, pane -> pane.setValue(JOptionPane.OK_OPTION));
        try {
            onEventThread(() -> button(viewer, 12).doClick());
        } finally {
            ok.stop();
        }
        assertEquals(1, dialogs.get());
        // Printing goes on in the background, so the test waits until no job is active before
        // checking the status.
        waitFor(() -> !PrintHandler.hasActivePrints());
        assertEquals("", status(viewer));
    }

    @Test
    public void encryptionPanelAppliesItsPermissionsAndPasswords() throws IOException {
        final Viewer viewer = open(pdf(1));
        ((AbstractButton) viewer.gui.getMenuItems().getMenu(1).getItem(2)).doClick();
        final SecurityDialog dialog = (SecurityDialog) frames(viewer)[0].getContentPane().getComponent(0);
        final JPanel boxes = (JPanel) ((Container) dialog.getComponent(0)).getComponent(1);
        final AbstractButton apply = (AbstractButton) dialog.getComponent(1);
        // The permission boxes stay disabled until the encrypt box at index 0 is checked, and
        // apply stays disabled until a password is entered.
        assertFalse(boxes.getComponent(3).isEnabled());

        ((AbstractButton) boxes.getComponent(0)).doClick();
        assertTrue(boxes.getComponent(3).isEnabled() && boxes.getComponent(13).isEnabled());
        assertFalse(apply.isEnabled());
        ((AbstractButton) boxes.getComponent(3)).doClick();
        ((AbstractButton) boxes.getComponent(5)).doClick();
        ((AbstractButton) boxes.getComponent(10)).doClick();
        final JPasswordField user = (JPasswordField) boxes.getComponent(13);
        user.setText("user");
        // setText fires no key events, so the key listener is called by hand with a null event.
        user.getKeyListeners()[0].keyReleased(null);
        ((AbstractButton) boxes.getComponent(14)).doClick();
        // Box 14 reveals the password, which sets the echo character to 0.
        assertEquals(0, user.getEchoChar());
        apply.doClick();

        assertTrue(viewer.security.isEncrypt());
        // The expected permission bits and passwords come from the three boxes clicked and the
        // user password typed; the owner password is left empty.
        assertEquals(0x4 | 0x10 | 0x800, viewer.security.getPermissions());
        assertArrayEquals("user".toCharArray(), viewer.security.getUserPassword());
        assertEquals(0, viewer.security.getOwnerPassword().length);
    }

    @Test
    public void theWebLinkSaysWhenThereIsNoBrowser() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Skipped where desktop browsing is supported, so clicking the link shows a message dialog
        // and opens nothing.
        Assume.assumeFalse(java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE));
        final Viewer viewer = open(pdf(1));
        // The web link is the label at content pane index 2.
        final JLabel site = (JLabel) viewer.gui.getContentPane().getComponent(2);
        final AtomicInteger dialogs = new AtomicInteger();
        final Timer ok = answer(dialogs, pane -> pane.setValue(JOptionPane.OK_OPTION));
        try {
            onEventThread(() -> site.getMouseListeners()[0].mouseClicked(null));
        } finally {
            ok.stop();
        }
        assertEquals(1, dialogs.get());
    }

    @Test
    public void textLineBufferKeepsItsLinesAsItGrows() {
        final TextLineBuffer lines = new TextLineBuffer();
        // 2003 appends leave 2002 entries, so one append adds no entry of its own: the 2001 loop
        // lines sit at indexes 0 to 2000, and the append after markWrapped takes index 2001.
        lines.append(0, 65, " ", 1, 0, 12, 700, 14, 0, new StringBuffer(), 0, "F1", false);
        for (int i = 0; i < 2001; i++) {
            lines.append(i, 65 + i, " ", 0.5f, 0, 12, 700 - i, 14, 0, new StringBuffer("line" + i), i, "F1", i == 2000);
        }
        lines.markWrapped();
        lines.append(5, 66, " ", 1, 1, 10, 20, 12, 0, new StringBuffer("w"), 2001, "F2", false);

        assertEquals(2002, lines.size());
        assertEquals("line1999", lines.texts[1999]);
        assertEquals(65 + 1999, lines.codes[1999]);
        assertEquals(700 - 1999, lines.ys[1999], 0);
        assertEquals(500, lines.widths[1999], 0);
        // The last loop line, appended with the final flag set, is expected to gain a leading
        // space.
        assertEquals(" line2000", lines.texts[2000]);
        assertEquals("F2w", lines.texts[2001]);
        lines.clear();
        assertEquals(0, lines.size());
    }

    @Test
    public void viewerStoreHoldsEachObjectUnderItsType() {
        final ViewerStore store = new ViewerStore();
        final Viewer viewer = new Viewer();
        // Each object is stored under a type code; a String stored under 32 reads back as null,
        // and an unknown code such as 99 throws IllegalArgumentException.
        store.setObject(viewer.gui, 33);
        store.setObject(viewer.printSettings, 30);
        store.setObject("not a reader", 32);
        assertSame(viewer.gui, store.getObject(33));
        assertSame(viewer.printSettings, store.getObject(30));
        assertNull(store.getObject(32));
        try {
            store.getObject(99);
            fail();
        } catch (final IllegalArgumentException expected) {
        }
    }

    @Test
    public void viewerObjectChecksItsInputAndOutputFiles() throws IOException {
        final ViewerObject job = new ViewerObject();
        job.setInputPath(folder.newFile().getPath());
        job.setOutputPath(folder.newFile().getPath());
        // An existing input file and an existing output file pass the check.
        assertTrue(job.checkFiles());

        job.setInputPath(new File(folder.getRoot(), "missing.pdf").getPath());
        // A missing input fails whether or not custom output is set, and with custom output on, a
        // directory as input passes.
        assertFalse(job.checkFiles());
        job.setCustomOutput(true);
        assertFalse(job.checkFiles());
        job.setInputPath(folder.getRoot().getPath());
        assertTrue(job.checkFiles());

        job.setCustomOutput(false);
        job.setOutputPath(folder.newFolder().getPath());
        // With custom output off, an existing output folder passes and a missing output path
        // fails.
        assertTrue(job.checkFiles());
        job.setOutputPath(new File(folder.getRoot(), "missing").getPath());
        assertFalse(job.checkFiles());
    }
}
