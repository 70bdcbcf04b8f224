/*
 * Draws one table row as text. Each column's value becomes a string, which is wrapped to the
 * column width less the left and right padding. Each wrapped line is then shown as a PdfTextLine,
 * going down by the table's line height. The font is found by the table's resource name for
 * fontName. Its metrics give both the first baseline below the row's top and the text widths used
 * for wrapping. Columns, row data, location and padding must be set before render. render does not
 * read the border fields or the height; PdfTableGridLines uses the height to place the row's
 * bottom edge.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontMetrics;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a table: its values, one to a column, drawn as lines of text wrapped to the columns' widths, from the
 * row's top left corner down.
 */
public class PdfTableRow extends PdfShape {
    private final PdfTable table;
    private final double tableWidth;
    private String fontName;
    private double fontSize;
    private final transient PdfFontManager fontManager;
    private PdfTableColumnCollection columns;
    private Object[] rowData;
    private PdfTableBorderStyle borderStyle;
    private double borderWidth;
    private PdfColor borderColor;
    private double textPaddingLeft;
    private double textPaddingRight;
    /**
     * Set by the caller; render never checks it, so wrapped text can run below it.
     */
    private double height;
    private PdfPoint location;

    public PdfTableRow(PdfTable table, double tableWidth, String fontName, double fontSize,
            PdfFontManager fontManager) {
        this.table = table;
        this.tableWidth = tableWidth;
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.fontManager = fontManager;
    }

    @Override
    public void render(PdfPageRenderer renderer) {
        String font = table.getResourceName(fontName);
        PdfFontMetrics metrics = fontManager.get(font).getMetrics();
        double lineHeight = table.getLineHeight();
        double x = location.getX();
        // Stops at the shorter of the columns and the values, so extra values or extra columns are
        // skipped.
        for (int i = 0; i < columns.size() && i < rowData.length; i++) {
            // The width left for text, e.g. a 100-wide column with padding 4 and 6 wraps at 90.
            double width = columns.get(i).getWidth() - textPaddingLeft - textPaddingRight;
            // The ascent is scaled by the font size over 1000, so an ascent of 800 at size 10 puts
            // the first baseline 8 below the row's top. It is recomputed for each column, so every
            // column starts at the top.
            double baseline = location.getY() - metrics.getAscent() * fontSize / 1000;
            // A null value becomes the empty string, which still yields one empty line.
            for (String line : wrap(rowData[i] == null ? "" : rowData[i].toString(), width, metrics)) {
                new PdfTextLine(font, fontSize, line, new PdfPoint(x + textPaddingLeft, baseline)).render(renderer);
                baseline -= lineHeight;
            }
            x += columns.get(i).getWidth();
        }
    }

    /**
     * The text's lines: its paragraphs, each broken between words where a line would be wider than the width.
     */
    private List<String> wrap(String text, double width, PdfFontMetrics metrics) {
        List<String> lines = new ArrayList<String>();
        // Limit -1 keeps trailing empty strings, so "a\n" gives two paragraphs, the last one
        // empty.
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            // Splitting on single spaces turns double spaces into empty words, which are kept as
            // extra spaces.
            for (String word : paragraph.split(" ")) {
                String longer = line.length() == 0 ? word : line + " " + word;
                // A line's first word is always kept whole, so a word wider than the column sits
                // alone on its line and overflows it. At width 90, "aa bb" stays one line if it
                // measures 90 or less; otherwise "aa" is one line and "bb" starts the next.
                if (line.length() > 0 && metrics.measureText(fontSize, longer).getX() > width) {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                } else {
                    line.setLength(0);
                    line.append(longer);
                }
            }
            // Each paragraph adds its last line, even when that line is empty.
            lines.add(line.toString());
        }
        return lines;
    }

    public final double getTableWidth() {
        return tableWidth;
    }

    public final String getFontName() {
        return fontName;
    }

    public final void setFontName(String value) {
        fontName = value;
    }

    public final double getFontSize() {
        return fontSize;
    }

    public final void setFontSize(double value) {
        fontSize = value;
    }

    public final PdfTableColumnCollection getColumns() {
        return columns;
    }

    public final void setColumns(PdfTableColumnCollection value) {
        columns = value;
    }

    public final Object[] getRowData() {
        return rowData;
    }

    public final void setRowData(Object[] value) {
        rowData = value;
    }

    public final PdfTableBorderStyle getBorderStyle() {
        return borderStyle;
    }

    public final void setBorderStyle(PdfTableBorderStyle value) {
        borderStyle = value;
    }

    public final double getBorderWidth() {
        return borderWidth;
    }

    public final void setBorderWidth(double value) {
        borderWidth = value;
    }

    public final PdfColor getBorderColor() {
        return borderColor;
    }

    public final void setBorderColor(PdfColor value) {
        borderColor = value;
    }

    public final double getTextPaddingLeft() {
        return textPaddingLeft;
    }

    public final void setTextPaddingLeft(double value) {
        textPaddingLeft = value;
    }

    public final double getTextPaddingRight() {
        return textPaddingRight;
    }

    public final void setTextPaddingRight(double value) {
        textPaddingRight = value;
    }

    public final double getHeight() {
        return height;
    }

    public final void setHeight(double value) {
        height = value;
    }

    /**
     * The row's top left corner.
     */
    public final PdfPoint getLocation() {
        return location;
    }

    public final void setLocation(PdfPoint value) {
        location = value;
    }
}
