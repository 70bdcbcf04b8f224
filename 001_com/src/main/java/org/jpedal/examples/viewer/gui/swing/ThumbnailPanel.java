/*
 * Runs a text search over the current page or every page of the decoder's document on a background
 * thread, then turns the hits into thumbnails. search pools each page's hit areas into
 * areaHighlights and the viewer's page list; load renders a page, cuts out a hit, scales it and
 * appends it to a list model, recording its page and area under its list index in itemToPage and
 * itemToAreas. Static accessors give the package's handler and task classes the private boxes and
 * state.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jpedal.DecoderPanel;
import org.jpedal.examples.viewer.gui.ViewerFrame;
import org.jpedal.examples.viewer.gui.generic.CommonValues;
import org.jpedal.examples.viewer.gui.generic.PageListModel;
import org.jpedal.exception.PdfException;
import org.jpedal.utils.LogWriter;

/**
 * searches the text of the pages and lists each hit as a thumbnail of its area; selecting one shows it on its page
 */
public class ThumbnailPanel extends JPanel {

    /** the largest side of a thumbnail */
    private static final int SIZE = 120;

    /**
     * Clearing searching stops both the page loop of search and any further load; singlePageSearch
     * is the request that startSearch copies into single.
     */
    boolean searching, singlePageSearch, keepResults, loadFromCurrentPage;

    /** 1 several pages, 2 text only, 8 case sensitive, 0x10 highlight every hit, 0x20 across lines, 0x40 highlight all */
    int searchTypes;

    /**
     * Each term is searched separately on each page, so hits of different terms on one page are
     * pooled into that page's areas.
     */
    String[] searchTerms;

    final JTextField searchField = new JTextField(14);

    final JButton searchButton = new JButton("Search");

    final JLabel statusLabel = new JLabel(" "), advancedLink = new JLabel("Options");

    final JPanel searchPanel = new JPanel(new BorderLayout());

    final DecoderPanel decodePdf;

    final ViewerFrame currentGUI;

    final CommonValues commonValues;

    DefaultListModel resultsModel = new DefaultListModel();

    final ResultsList resultsList = new ResultsList();

    /** the page and the area {x, y, width, height} of each thumbnail */
    final Map<Integer, Integer> itemToPage = new HashMap<>();

    /**
     * Keyed by the same list index as itemToPage; the value is the area array, or null for a
     * whole-page thumbnail.
     */
    final Map<Integer, Object> itemToAreas = new HashMap<>();

    private final JCheckBox multiPageBox = new JCheckBox("Several pages", true), textOnlyBox = new JCheckBox("Text only", true),
            caseSensitiveBox = new JCheckBox("Match case"), findAllBox = new JCheckBox("Highlight every hit"),
            multiLineBox = new JCheckBox("Across lines"), highlightAllBox = new JCheckBox("Highlight all"),
            allPagesBox = new JCheckBox("All pages", true);

    private final JComboBox<String> searchTypeCombo = new JComboBox<>(new String[] {"Phrase", "Each word"});

    private final JPanel optionsPanel = new JPanel(new GridLayout(0, 1));

    /**
     * single fixes the mode of the search in progress, so isSingle is unaffected by later changes
     * to singlePageSearch; running is the guard of startSearch.
     */
    private boolean single, running;

    /** the areas found, by page */
    private Map<Integer, int[][]> areaHighlights;

    /**
     * Set to the hit total when a search ends, then cut to the thumbnails made if a load fails.
     */
    private int thumbnailCount;

    /** the viewer's page list, which takes each hit of a search */
    public PageListModel pageList;

    public ThumbnailPanel(final ViewerFrame gui, final DecoderPanel decodePdf, final CommonValues values) {
        super(new BorderLayout());
        currentGUI = gui;
        this.decodePdf = decodePdf;
        commonValues = values;
        final SearchActionHandler search = new SearchActionHandler(this);
        searchField.addActionListener(search);
        searchButton.addActionListener(search);
        advancedLink.setForeground(Color.BLUE);
        advancedLink.addMouseListener(new ThumbnailMouseHandler(this));
        resultsList.addListSelectionListener(new ThumbnailSelectionHandler(this));
        final JPanel line = new JPanel();
        line.add(searchField);
        line.add(searchButton);
        searchPanel.add(line, BorderLayout.NORTH);
        searchPanel.add(advancedLink, BorderLayout.SOUTH);
        for (final java.awt.Component option : new java.awt.Component[] {searchTypeCombo, allPagesBox, caseSensitiveBox, findAllBox,
                multiPageBox, textOnlyBox, multiLineBox, highlightAllBox}) {
            optionsPanel.add(option);
        }
        optionsPanel.setVisible(false);
        add(searchPanel, BorderLayout.NORTH);
        add(optionsPanel, BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
    }

    /** the list of thumbnails */
    static class ResultsList extends JList<Object> {

        int getResultCount() {
            return getModel().getSize();
        }
    }

    static JCheckBox getMultiPageBox(final ThumbnailPanel panel) {
        return panel.multiPageBox;
    }

    static JCheckBox getTextOnlyBox(final ThumbnailPanel panel) {
        return panel.textOnlyBox;
    }

    static JCheckBox getCaseSensitiveBox(final ThumbnailPanel panel) {
        return panel.caseSensitiveBox;
    }

    static JCheckBox getFindAllBox(final ThumbnailPanel panel) {
        return panel.findAllBox;
    }

    static JCheckBox getMultiLineBox(final ThumbnailPanel panel) {
        return panel.multiLineBox;
    }

    static JCheckBox getHighlightAllBox(final ThumbnailPanel panel) {
        return panel.highlightAllBox;
    }

    static JCheckBox getAllPagesBox(final ThumbnailPanel panel) {
        return panel.allPagesBox;
    }

    static JComboBox<String> getSearchTypeCombo(final ThumbnailPanel panel) {
        return panel.searchTypeCombo;
    }

    static JPanel getOptionsPanel(final ThumbnailPanel panel) {
        return panel.optionsPanel;
    }

    static boolean isSingle(final ThumbnailPanel panel) {
        return panel.single;
    }

    static boolean setRunning(final ThumbnailPanel panel, final boolean running) {
        panel.running = running;
        return running;
    }

    static int getWantedSize(final ThumbnailPanel panel) {
        return SIZE;
    }

    static Map<Integer, int[][]> getAreaHighlights(final ThumbnailPanel panel) {
        return panel.areaHighlights;
    }

    static int getThumbnailCount(final ThumbnailPanel panel) {
        return panel.thumbnailCount;
    }

    /** search the pages for the terms, then load the thumbnails of the hits, away from the event thread */
    static void startSearch(final ThumbnailPanel panel) {
        // A call while a search or its load is running does nothing; the worker's finally block
        // clears running.
        if (panel.running) {
            return;
        }
        panel.running = true;
        panel.searching = true;
        panel.single = panel.singlePageSearch;
        // Emptied before the worker starts, so list indexes from earlier results are not mixed
        // with new ones.
        panel.itemToPage.clear();
        panel.itemToAreas.clear();
        if (!panel.single) {
            panel.currentGUI.getButtons().getButton(19).setEnabled(false);
            panel.currentGUI.getButtons().getButton(18).setEnabled(false);
        }
        // Searching and loading run in order on one new thread; the finally block clears both
        // flags even if either throws, so a later search can start.
        new Thread(() -> {
            try {
                panel.search();
                new ThumbnailLoadTask(panel).run();
            } finally {
                panel.searching = false;
                panel.running = false;
            }
        }).start();
    }

    private void search() {
        final Map<Integer, int[][]> found = new HashMap<>();
        pageList.clear();
        int count = 0;
        // Single-page mode runs the loop once on the current page; otherwise pages 1 to the count.
        // For example, page 4 of 10 gives only page 4, or pages 1 to 10.
        final int last = singlePageSearch ? decodePdf.getPageNumber() : decodePdf.getPageCount();
        for (int page = singlePageSearch ? last : 1; page <= last && searching; page++) {
            final List<int[]> areas = new ArrayList<>();
            for (final String term : searchTerms) {
                try {
                    // Bit 8 of searchTypes asks for a case-sensitive match; each hit is kept for
                    // the page and also passed to the page list with its page and term.
                    for (final int[] hit : decodePdf.findText(page, term, (searchTypes & 8) == 8)) {
                        areas.add(hit);
                        pageList.add(page, term, hit);
                    }
                } catch (final PdfException e) {
                    if (LogWriter.isOutput()) {
                        LogWriter.writeLog(e.getMessage());
                    }
                }
            }
            // Only pages with hits get an entry, so no empty arrays are stored and count is the
            // total of all hits.
            if (!areas.isEmpty()) {
                found.put(page, areas.toArray(new int[0][]));
                count += areas.size();
            }
        }
        // Written only at the end, so during a search the accessors still see the previous
        // results.
        areaHighlights = found;
        thumbnailCount = count;
    }

    /** add a thumbnail of an area of a page; false where the search was stopped or the page cannot be drawn */
    static boolean loadAreaThumbnail(final ThumbnailPanel panel, final int page, final int x1, final int y1, final int x2, final int y2,
            final int size, final DefaultListModel thumbs) {
        // Turns corners into origin and size: 10,20 to 50,30 gives {10, 20, 40, 10}.
        return load(panel, page, new int[] {x1, y1, x2 - x1, y2 - y1}, size, thumbs);
    }

    /** add a thumbnail of a whole page */
    static boolean loadPageThumbnail(final ThumbnailPanel panel, final int page, final int size, final DefaultListModel thumbs) {
        return load(panel, page, null, size, thumbs);
    }

    @SuppressWarnings("unchecked")
    private static boolean load(final ThumbnailPanel panel, final int page, final int[] area, final int size, final DefaultListModel thumbs) {
        BufferedImage image = null;
        if (panel.searching) {
            try {
                image = panel.decodePdf.getPageAsImage(page);
            } catch (final PdfException e) {
                if (LogWriter.isOutput()) {
                    LogWriter.writeLog(e.getMessage());
                }
            }
        }
        if (image == null) {
            // On failure the count is cut to the thumbnails made so far, so it matches the list.
            panel.thumbnailCount = thumbs.size();
            return false;
        }
        if (area != null) {
            final float scaling = panel.decodePdf.getScaling();
            // The area is scaled to image pixels, widened by 4 on each side and clipped to the
            // image; {10, 20, 40, 10} at scaling 2 gives 16,36 sized 88 by 28. An area wholly
            // outside leaves the whole page.
            final Rectangle shown = new Rectangle(Math.round(area[0] * scaling) - 4, Math.round(area[1] * scaling) - 4,
                    Math.round(area[2] * scaling) + 8, Math.round(area[3] * scaling) + 8).intersection(new Rectangle(image.getWidth(), image.getHeight()));
            if (!shown.isEmpty()) {
                image = image.getSubimage(shown.x, shown.y, shown.width, shown.height);
            }
        }
        // Shrinks the longer side to size but never enlarges; 600 by 300 with size 120 gives 0.2,
        // so 120 by 60.
        final float fit = Math.min(1f, (float) size / Math.max(image.getWidth(), image.getHeight()));
        // Each side is at least 1 pixel, since a thin area could round to 0, which BufferedImage
        // rejects.
        final BufferedImage thumb = new BufferedImage(Math.max(1, Math.round(image.getWidth() * fit)), Math.max(1, Math.round(image.getHeight() * fit)),
                BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
        g.dispose();
        // Taken before the add, so it is the new thumbnail's list position and the key in both
        // maps.
        final int index = thumbs.size();
        panel.itemToPage.put(index, page);
        panel.itemToAreas.put(index, area);
        thumbs.addElement(new ImageIcon(thumb));
        return true;
    }
}
