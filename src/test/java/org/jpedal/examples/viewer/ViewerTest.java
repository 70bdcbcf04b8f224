package org.jpedal.examples.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.jpedal.DecoderPanel;
import org.jpedal.examples.viewer.commands.AboutCommand;
import org.jpedal.examples.viewer.commands.PageSelectCommand;
import org.jpedal.examples.viewer.commands.PopupCommand;
import org.jpedal.examples.viewer.gui.ToolBarManager;
import org.jpedal.examples.viewer.gui.Viewer;
import org.jpedal.examples.viewer.gui.generic.PageListModel;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewerTest {

    private static final int RED = Color.RED.getRGB(), WHITE = Color.WHITE.getRGB();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** pages of 200 x 100 with a red square at the top left and a black diagonal line */
    private String pdf(final int pages) throws IOException {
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
        final Viewer viewer = new Viewer();
        viewer.openFiles(Arrays.asList(files)).execute();
        return viewer;
    }

    /** the decoder panel painted as the window shows it; the page sits 10 pixels in */
    private static BufferedImage shown(final Viewer viewer) {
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
        return ((JDesktopPane) viewer.gui.getFrame()).getAllFrames();
    }

    private static AbstractButton button(final Viewer viewer, final int id) {
        return (AbstractButton) viewer.toolbar.getButton(id);
    }

    /** answers each dialog that shows, counting them */
    private static Timer answer(final AtomicInteger count, final Consumer<JOptionPane> answer) {
        final Timer timer = new Timer(100, e -> {
            for (final Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    count.incrementAndGet();
                    answer.accept((JOptionPane) ((JDialog) window).getContentPane().getComponent(0));
                }
            }
        });
        timer.start();
        return timer;
    }

    @Test
    public void opensEachFileInItsFrameAndShowsTheFirstPage() throws IOException {
        final String first = pdf(1), second = pdf(3);
        final Viewer viewer = open(first, second);

        assertEquals(second, viewer.values.getCurrentFile());
        assertEquals(3, viewer.values.getPageCount());
        assertEquals(1, viewer.values.getPage());
        assertEquals(2, frames(viewer).length);
        assertEquals(second, frames(viewer)[0].getTitle());
        assertEquals(first, frames(viewer)[1].getTitle());

        final BufferedImage shown = shown(viewer);
        assertEquals(RED, shown.getRGB(35, 35));
        assertEquals(WHITE, shown.getRGB(40, 85));
    }

    @Test
    public void anUnreadableFileGivesItsMessageAndClosesItsFrame() throws IOException {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final File bad = folder.newFile();
        Files.write(bad.toPath(), new byte[] {1, 2, 3});
        final String good = pdf(1);
        final AtomicInteger dialogs = new AtomicInteger();
        final Timer no = answer(dialogs, pane -> pane.setValue(JOptionPane.NO_OPTION));
        try {
            Viewer viewer = open(bad.getPath());
            assertEquals(1, dialogs.get());
            assertEquals(0, frames(viewer).length);
            assertNull(viewer.values.getCurrentFile());

            viewer = open(bad.getPath(), good);
            assertEquals(2, dialogs.get());
            assertEquals(0, frames(viewer).length);
        } finally {
            no.stop();
        }
        final Timer yes = answer(dialogs, pane -> pane.setValue(JOptionPane.YES_OPTION));
        try {
            final Viewer viewer = open(bad.getPath(), good);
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
        assertEquals(new Dimension(220, 120), viewer.display.getPreferredSize());

        viewer.decoder.updateZoom(2f, 1);
        viewer.gui.refreshDisplay();
        assertEquals(new Dimension(420, 220), viewer.display.getPreferredSize());
        assertEquals("1 / 1  200%", viewer.gui.getNavigator().getText());
        final BufferedImage shown = shown(viewer);
        assertEquals(RED, shown.getRGB(105, 105));
        assertEquals(WHITE, shown.getRGB(115, 115));
    }

    @Test
    public void toolbarButtonsTurnZoomAndRotateThePages() throws IOException {
        final Viewer viewer = open(pdf(3));
        final ToolBarManager toolbar = viewer.toolbar;

        button(viewer, 57).doClick();
        assertEquals(2, viewer.values.getPage());
        button(viewer, 60).doClick();
        assertEquals(3, viewer.values.getPage());
        assertFalse(button(viewer, 57).isEnabled() || button(viewer, 60).isEnabled());
        assertTrue(button(viewer, 58).isEnabled() && button(viewer, 59).isEnabled());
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
        assertEquals("200 x 100", ((JLabel) viewer.gui.getContentPane().getComponent(1)).getText());

        button(viewer, 6).doClick();
        assertEquals(1.25f, viewer.decoder.getScaling(), 0.001f);
        button(viewer, 9).doClick();
        assertEquals(1f, viewer.decoder.getScaling(), 0.001f);
        button(viewer, 10).doClick();
        assertEquals(new Dimension(120, 220), viewer.display.getPreferredSize());
    }

    @Test
    public void goToPageGoesToTheAnsweredPage() throws IOException {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final Viewer viewer = open(pdf(3));
        final AtomicInteger dialogs = new AtomicInteger();
        final Timer timer = answer(dialogs, pane -> {
            pane.setInputValue("3");
            pane.setValue(JOptionPane.OK_OPTION);
        });
        try {
            button(viewer, 61).doClick();
        } finally {
            timer.stop();
        }
        assertEquals(1, dialogs.get());
        assertEquals(3, viewer.values.getPage());
    }

    @Test
    public void stepsBackThroughThePageList() throws IOException {
        final Viewer viewer = open(pdf(3));
        final PageListModel list = viewer.pageList;
        list.add(1, "a", new int[] {0, 0, 10, 10});
        list.add(3, "b", new int[] {1, 1, 5, 5});
        list.add(3, "c", new int[][] {{2, 2, 5, 5}, {3, 3, 5, 5}});
        viewer.values.setPage(3);

        assertEquals(ViewerConstants.END_PAGE_REACHED, select(viewer));
        assertEquals(1, viewer.values.getPage());
        assertArrayEquals(new int[][] {{0, 0, 10, 10}}, viewer.decoder.getRenderer().getAreas(1));
        assertNotEquals(RED, shown(viewer).getRGB(15, 15));

        viewer.values.setRangeQueueMode(true);
        assertNull(select(viewer));
        assertEquals(3, viewer.values.getPage());
        assertEquals(3, viewer.decoder.getRenderer().getAreas(3).length);

        viewer.values.setRangeQueueMode(false);
        assertNull(select(viewer));
        assertEquals(3, viewer.values.getPage());
        assertArrayEquals(new int[][] {{1, 1, 5, 5}}, viewer.decoder.getRenderer().getAreas(3));
        assertEquals(0, viewer.decoder.getRenderer().getAreas(1).length);

        assertNull(PageSelectCommand.selectPage(new Object[0], viewer.values, viewer.gui, viewer.decoder, list));
    }

    private static Object select(final Viewer viewer) {
        return PageSelectCommand.selectPage(null, viewer.values, viewer.gui, viewer.decoder, viewer.pageList);
    }

    @Test
    public void aboutShowsItsPanelInAFrame() {
        final Viewer viewer = new Viewer();
        AboutCommand.showAbout(new Object[0], viewer.gui);
        assertEquals(0, frames(viewer).length);

        AboutCommand.showAbout(null, viewer.gui);
        assertEquals(1, frames(viewer).length);
        final JPanel about = (JPanel) frames(viewer)[0].getContentPane().getComponent(0);
        final JLabel logo = (JLabel) ((JPanel) about.getComponent(1)).getComponent(1);
        assertTrue(logo.getIcon().getIconWidth() <= 0);
    }

    @Test
    public void togglingTheOptionRedrawsThePageWithoutSmoothing() throws Exception {
        final Viewer viewer = open(pdf(1));
        assertTrue(hasGrey(viewer.decoder.getPageAsImage(1)));

        ((AbstractButton) viewer.gui.getMenuItems().getMenu(1).getItem(1)).doClick();
        assertEquals(0, viewer.gui.getOption(250));
        assertFalse(hasGrey(viewer.decoder.getPageAsImage(1)));
        assertFalse(hasGrey(shown(viewer)));
    }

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
        PopupCommand.runPopup(null, viewer.values, viewer.gui, viewer.decoder);
        assertEquals("", ((JLabel) viewer.gui.getContentPane().getComponent(1)).getText());
    }

    @Test
    public void pagePopupGoesOnIntoTheUnsupportedError() throws IOException {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final Viewer viewer = open(pdf(2));
        final AtomicInteger dialogs = new AtomicInteger();
        Timer timer = answer(dialogs, pane -> pane.setValue(JOptionPane.CANCEL_OPTION));
        try {
            PopupCommand.runPopup(null, viewer.values, viewer.gui, viewer.decoder);
        } finally {
            timer.stop();
        }
        assertEquals(1, dialogs.get());
        timer = answer(dialogs, pane -> pane.setValue(JOptionPane.OK_OPTION));
        AssertionError unsupported = null;
        try {
            PopupCommand.runPopup(null, viewer.values, viewer.gui, viewer.decoder);
        } catch (final AssertionError e) {
            unsupported = e;
        } finally {
            timer.stop();
        }
        assertEquals(2, dialogs.get());
        assertNotNull(unsupported);
    }
}
