/*
 * Builds a two-column form of labelled print controls and answers the PrintSettings getters
 * straight from the controls' current state, at the moment each getter is called. Combo box
 * indexes are mapped to values through parallel tables, and the spinner models fix the ranges of
 * copies, pages and margin.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.GridLayout;

import javafx.print.Paper;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * the panel of the print dialog: printer, paper, pages, copies, scaling and margins
 */
public class PrintSettingsDialog extends JPanel implements PrintSettings {

    /**
     * Follows the order of the paper combo box names: index 1, "Letter", gives Paper.NA_LETTER.
     */
    private static final Paper[] PAPERS = {Paper.A4, Paper.NA_LETTER, Paper.LEGAL, Paper.A3};

    /**
     * Indexed by the pages combo box: "Odd pages" at index 1 gives 16.
     */
    private static final int[] MODES = {8, 16, 32};

    private final JComboBox<String> printer, paper = new JComboBox<>(new String[] {"A4", "Letter", "Legal", "A3"}),
            scaling = new JComboBox<>(new String[] {"None", "Fit to paper", "Shrink to fit"}),
            pages = new JComboBox<>(new String[] {"All pages", "Odd pages", "Even pages"});

    private final JCheckBox pdfSize = new JCheckBox(), rotate = new JCheckBox("", true), reverse = new JCheckBox();

    /**
     * Copies run from 1 to 999, starting at 1; the margin runs from 0 to 144 points, starting at
     * 0.
     */
    private final JSpinner copies = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1)), first, last,
            margin = new JSpinner(new SpinnerNumberModel(0, 0, 144, 1));

    public PrintSettingsDialog(final String[] printers, final int pageCount) {
        // Zero rows lets the grid grow, and each label shares a row with its control.
        super(new GridLayout(0, 2, 4, 4));
        printer = new JComboBox<>(printers);
        // Math.max keeps a valid range of 1 to 1 when the page count is 0. With 12 pages, first
        // starts at 1 and last starts at 12.
        first = new JSpinner(new SpinnerNumberModel(1, 1, Math.max(1, pageCount), 1));
        last = new JSpinner(new SpinnerNumberModel(Math.max(1, pageCount), 1, Math.max(1, pageCount), 1));
        final String[] names = {"Printer", "Paper", "PDF page size", "Rotate and centre", "Reverse", "Copies", "Scaling",
                "Pages", "From page", "To page", "Margin (points)"};
        final java.awt.Component[] parts = {printer, paper, pdfSize, rotate, reverse, copies, scaling, pages, first, last, margin};
        for (int i = 0; i < parts.length; i++) {
            add(new JLabel(names[i]));
            add(parts[i]);
        }
    }

    @Override
    public String getPrinter() {
        // With no printers offered, nothing is selected, so "" is returned instead of null.
        return printer.getSelectedItem() == null ? "" : (String) printer.getSelectedItem();
    }

    @Override
    public Paper getPaperSize() {
        return PAPERS[paper.getSelectedIndex()];
    }

    @Override
    public boolean usePdfPaperSize() {
        return pdfSize.isSelected();
    }

    @Override
    public boolean isAutoRotateAndCenter() {
        return rotate.isSelected();
    }

    @Override
    public boolean isReversed() {
        return reverse.isSelected();
    }

    @Override
    public int getCopies() {
        return (Integer) copies.getValue();
    }

    @Override
    public int getScalingMode() {
        // The index is the mode itself: 0 None, 1 Fit to paper, 2 Shrink to fit.
        return scaling.getSelectedIndex();
    }

    @Override
    public int getPageLayoutMode() {
        return MODES[pages.getSelectedIndex()];
    }

    @Override
    public int getFirstPage() {
        return (Integer) first.getValue();
    }

    @Override
    public int getLastPage() {
        return (Integer) last.getValue();
    }

    /** left, right, top and bottom margins in points */
    public float[] getMargins() {
        // One margin value is used for all four sides.
        final float points = (Integer) margin.getValue();
        return new float[] {points, points, points, points};
    }
}
