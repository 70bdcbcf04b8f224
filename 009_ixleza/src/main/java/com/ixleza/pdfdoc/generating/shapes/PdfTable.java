/*
 * Lays out rows of data as a PDF table inside a fixed bounds rectangle and draws them. Callers
 * supply rows through addRows, which feeds a PdfTableInput. fill then pulls rows one by one and
 * turns each map or bean into cell values in column order. It measures how many text lines each
 * cell needs and stacks PdfTableRow objects downward from the top of the bounds until the input
 * runs out or the next row would cross the bottom. render may run only after fill and draws the
 * stored rows plus grid lines, while font resource names are resolved through the manager passed
 * to fill and cached per font name.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontResource;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.midlevel.MethodNameResolver;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serializable except for the font manager, which is transient, so after deserialization fill must
 * be given a manager again before any text is measured.
 */
public class PdfTable implements PdfRenderable, Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Source of rows; null until addRows or the copy constructor sets it, and fill rejects a null
	 * input.
	 */
	@AtalaInternal
	public PdfTableInput _tableInput = null;
	
	/**
	 * Zero means not yet known; getLineHeight computes and stores it once a font manager exists,
	 * and setLineHeight can set it directly.
	 */
	private double lineHeight = 0d;
	private PdfTableColumnCollection columns = new PdfTableColumnCollection();
	/**
	 * Set only by fill; getResourceName throws while this is null, so text measuring works only
	 * from fill onward.
	 */
	private transient PdfFontManager fontManager = null;
	/**
	 * Maps a font name to the resource name the font manager returned, so each font is registered
	 * with the manager once.
	 */
	private HashMap<String, String> resourceNames = new HashMap<String, String>();
	/**
	 * Used to split cell text into paragraphs in getNumberOfLinesForText.
	 */
	private String lineSeparator = "\n";
	
	@AtalaInternal
	public ArrayList<PdfTableRow> _filledRows = new ArrayList<PdfTableRow>();
	
	/**
	 * Set at the start of fill, even when no row fits; render refuses to run while it is false.
	 */
	private boolean filled = false;
	
	private PdfBounds bounds = PdfBounds.empty();
	
	/**
	 * setBounds validates at once, so null, empty or under-one-unit-wide bounds throw here; the
	 * font checks run last, after all defaults are set.
	 */
	public PdfTable(PdfBounds bounds, String fontName, double fontSize)
	{
		setBounds(bounds);
		setFontName(fontName);
		setFontSize(fontSize);
		setBorderStyle(PdfTableBorderStyle.NONE);
		setBorderWidth(.1d);
		setBorderColor(PdfColorFactory.fromRgb(0d, 0d, 0d));
		setShowColumnHeadingRow(true);
		validateFont();
	}
	
	/**
	 * Copies layout settings and the column entries into this table's own collection, and shares
	 * the same _tableInput reference with the source; name and filled rows are not copied.
	 */
	public PdfTable(PdfTable tableToCopy)
	{
		setBounds(tableToCopy.getBounds());
		setFontName(tableToCopy.getFontName());
		setFontSize(tableToCopy.getFontSize());
		getColumns().addAll(tableToCopy.columns);
		setBorderColor(tableToCopy.getBorderColor());
		setBorderStyle(tableToCopy.getBorderStyle());
		setBorderWidth(tableToCopy.getBorderWidth());
		setTextPaddingRight(tableToCopy.getTextPaddingRight());
		setTextPaddingLeft(tableToCopy.getTextPaddingLeft());
		setLineHeight(tableToCopy.getLineHeight());
		setHeaderFontName(tableToCopy.getHeaderFontName());
		setShowColumnHeadingRow(tableToCopy.getShowColumnHeadingRow());
		validateFont();
		_tableInput = tableToCopy._tableInput;
	}
	
	/**
	 * The null test comes first because the later checks call methods on getBounds(); a width
	 * below 1 is rejected.
	 */
	private void validateBounds()
	{
		{
			if (getBounds() == null)
			{
				throw new IllegalArgumentException(
						strings[9]);
			}
		}
		{
			if (getBounds().isEmpty())
			{
				throw new IllegalArgumentException(strings[11]);
			}
		}
		{
			if (getBounds().getWidth() < 1d)
			{
				throw new IllegalArgumentException(
						strings[10]);
			}
		}
	}

	/**
	 * Requires a non-empty font name and a strictly positive size.
	 */
	private void validateFont() {
		{
			if (getFontName() == null
					|| getFontName().length() == 0)
			{
				throw new IllegalArgumentException(
						strings[7]);
			}
		}
		{
			if (getFontSize() <= 0d)
			{
				throw new IllegalArgumentException(
						strings[8]);
			}
		}
	}
	
	/**
	 * Preconditions are a font manager, a row input and at least one column; a missing one throws
	 * IllegalArgumentException before any state changes.
	 */
	public void fill(PdfFontManager fontManager)
	{
		if (fontManager == null)
		{
			throw new IllegalArgumentException(strings[16]);
		}
		if (_tableInput == null)
		{
			throw new IllegalArgumentException(strings[15]);
		}
		if (columns == null || columns.size() == 0)
		{
			throw new IllegalArgumentException(strings[17]);
		}
		
		// The flag and height are set before the bottom check, so a table that starts below the
		// bottom still renders as empty.
		filled = true;
		this.fontManager = fontManager;
		setActualHeight(0d);
		
		// Rows are placed from the top-left corner downward; each next point's y is the previous y
		// minus the row height.
		PdfPoint rowPoint = new PdfPoint(getBounds().getLeft(), getBounds().getTop());
		if (isBelowBottom(rowPoint))
		{
			// nothing to fill, table is entirely below page bottom
			return;
		}
		
		boolean firstRowSet = false;
		Object hashMapOrBean = null;
		double tableWidth = getBounds().getWidth();
		
		// Widths are fitted to the bounds width, and rows then use the sum of those widths rather
		// than the bounds width.
		PdfTableColumnCollection columns = getColumns().calculateColumnWidths(tableWidth);
		
		tableWidth = columns.totalColumnWidths();
		
		if (getShowColumnHeadingRow())
		{
			PdfTableRow headingRow = createHeaderRow(fontManager, rowPoint, columns, tableWidth);
			
			// Example: a row at y 700 with height 33 and a bounds bottom of 680 gives 667 < 680,
			// so the header is not added and fill stops.
			if (wouldExceedBottom(rowPoint, headingRow.getHeight())
					)
			{
				// don't fill any more rows since this one will extend below page bottom
				return;
			}
			
			_filledRows.add(headingRow);
			setActualHeight(getActualHeight() + headingRow.getHeight());
		
			rowPoint = nextRowPoint(rowPoint, headingRow.getHeight());
		}
		
		// The body runs at least once, then repeats while the input reports more rows.
		do 
		{
			// The argument is true only on the first pass of each fill call.
			hashMapOrBean = _tableInput.getNextRow(firstRowSet == false);
			firstRowSet = true;
			
			PdfTableRow row = createRow(hashMapOrBean, fontManager, rowPoint, columns, tableWidth);
			
			// A row that would cross the bottom is not added; it is passed back to the input
			// through keepCurrentRow before the loop ends.
			if (wouldExceedBottom(rowPoint, row.getHeight())
					)
			{
				// don't fill any more rows since this one will extend below page bottom
				_tableInput.keepCurrentRow();
				break;
			}
			
			_filledRows.add(row);
			setActualHeight(getActualHeight() + row.getHeight());
		
			rowPoint = nextRowPoint(rowPoint, row.getHeight());
			
		} while ((_tableInput.getHasMoreRows() == true));
	}

	/**
	 * Builds a data row with the table's font and border settings; its height comes from the cell
	 * values, so value i must pair with column i in calculateRowHeight.
	 */
	private PdfTableRow createRow(
			Object hashMapOrBean, PdfFontManager fontManager,
			PdfPoint rowPoint, PdfTableColumnCollection columns, double tableWidth)
	{
		PdfTableRow row = 
			new PdfTableRow(this, tableWidth, getFontName(), getFontSize(), fontManager);
		row.setColumns(columns);
		Object[] rowData = getRowData(hashMapOrBean);
		row.setRowData(rowData);
		row.setBorderStyle(this.getBorderStyle());
		row.setBorderWidth(this.getBorderWidth());
		row.setBorderColor(this.getBorderColor());
		row.setTextPaddingLeft(this.getTextPaddingLeft());
		row.setTextPaddingRight(this.getTextPaddingRight());
		
		row.setHeight(calculateRowHeight(rowData, columns));
		row.setLocation(rowPoint);
		return row;
	}
	
	/**
	 * Returns one value per column, in column order. A HashMap must contain every column key,
	 * though the value may be null; any other object is read through a public no-argument method
	 * whose name MethodNameResolver derives from a fixed prefix plus the column key.
	 */
	@AtalaInternal
	public Object[] getRowData(Object hashMapOrBean)
	{
		ArrayList<Object> rowObject = new ArrayList<Object>();
		
		if (hashMapOrBean instanceof HashMap<?,?>) 
		{
			HashMap<?,?> hash = (HashMap<?, ?>)hashMapOrBean;
			for (PdfTableColumn col : columns)
			{
				if (hash.containsKey(col.getKey()) == false)
				{
					throw new IllegalArgumentException(strings[5] + col.getKey());
				}
				rowObject.add(hash.get(col.getKey()));
			}
		}
		else 
		{
			//object
			Class<?> c = hashMapOrBean.getClass();
			
			for (PdfTableColumn col : columns)
			{
				Method m = null;
				try
				{
					// getMethod finds only public methods; a missing one leaves m null, which is
					// reported below with the column key.
					m = c.getMethod(
							MethodNameResolver.resolve(strings[3] + col.getKey(), c, new Class[0]),
							new Class[0]);
				}
				catch (NoSuchMethodException ignore)
				{
				}
				
				if (m == null)
				{
					throw new IllegalArgumentException(strings[2] + col.getKey());
				}
			
				Object obj = null;
				// Each reflection failure becomes an IllegalArgumentException naming the column
				// key, without the original exception as its cause.
				try 
				{
					obj = m.invoke(hashMapOrBean);
				} 
				catch (IllegalAccessException ex) 
				{
					throw new IllegalArgumentException(strings[1] + col.getKey());
				} 
				catch (IllegalArgumentException ex) 
				{
					throw new IllegalArgumentException(strings[6] + col.getKey());
				} 
				catch (InvocationTargetException ex) 
				{
					throw new IllegalArgumentException(strings[4] + col.getKey());
				}
				
				rowObject.add(obj);
			}
		}
		
		return rowObject.toArray();
	}

	/**
	 * fill must have run first. Draws the top grid line above the first row, then each row
	 * followed by its horizontal lines, then the bottom line, while tableHeight sums the row
	 * heights for the border pass.
	 */
	@Override
	public void render(PdfPageRenderer renderer)
	{
		if (filled == false)
		{
			throw new PdfException(strings[0]);
		}
		
		if (_filledRows != null && _filledRows.size() != 0)
		{
			PdfTableGridLines lines = new PdfTableGridLines(
				_filledRows.get(0).getColumns(),
				getBorderStyle(),
				getBounds(),
				getBorderColor(), 
				getBorderWidth());
			
			lines.drawTopGridLine(renderer, _filledRows.get(0));
			
			double tableHeight = 0d;
			
			for (PdfTableRow row : _filledRows)
			{
				row.render(renderer);
				
				lines.drawRowHorizontalGridLines(renderer, row);
				
				tableHeight += row.getHeight();
			}
			
			lines.drawBottomGridLine(renderer, _filledRows.get(_filledRows.size() - 1));
			
			// With a border style set, grid lines are drawn a second time over a box that starts
			// at the bottom row's lower edge and spans the summed row height.
			if (getBorderStyle() != PdfTableBorderStyle.NONE)
			{
				// draw the border again over the filled rows
				final PdfTableRow bottomRow = _filledRows.get(_filledRows.size() - 1);
				final PdfBounds bounds = new PdfBounds(
						getBounds().getLeft(), 
						bottomRow.getLocation().getY() - bottomRow.getHeight(), 
						0d, 
						tableHeight);
				new PdfTableGridLines(
						bottomRow.getColumns(),
						getBorderStyle(),
						bounds,
						getBorderColor(), 
						getBorderWidth()).render(renderer);
			}				
		}		
	}
	
	/**
	 * Metrics are in thousandths of the font size. Example: leading 200, ascent 700 and descent
	 * -200 at size 10 give (900*10)/1000 - (10*-200)/1000 = 9 + 2 = 11.
	 */
	@AtalaInternal
	public double getLineSpacing(PdfFontManager fontManager, String fontName, double fontSize)
	{
		PdfFontResource fontRes = getFontResource(fontManager, getResourceName(fontName));
		return ((((fontRes.getMetrics().getLeading() + 
				fontRes.getMetrics().getAscent()) * fontSize) / 1000d) -
			((fontSize * fontRes.getMetrics().getDescent()) / 1000d));
	}

	private PdfFontResource getFontResource(PdfFontManager fontManager, String resourceName)
	{
		return fontManager.get(resourceName);
	}
	
	/**
	 * Keeps x at the bounds' left edge.
	 */
	private PdfPoint nextRowPoint(PdfPoint currentRowPoint, double rowHeight)
	{
		return new PdfPoint(
			getBounds().getLeft(), 
			currentRowPoint.getY() - rowHeight);		
	}
	
	/**
	 * True only when the start point lies under the bottom; a point exactly on the bottom still
	 * proceeds.
	 */
	private boolean isBelowBottom(PdfPoint rowPoint)
	{
		if (rowPoint.getY() < getBounds().getBottom())
		{
			// nothing to fill, table is entirely below page bottom
			return true;
		}
		
		return false;
	}
	
	/**
	 * A row ending exactly on the bottom edge still fits.
	 */
	private boolean wouldExceedBottom(PdfPoint rowPoint, double rowHeight)
	{
		return rowPoint.getY() - rowHeight < getBounds().getBottom();
	}

	/**
	 * Counts only the extra lines caused by width: the text is measured as one line, and every
	 * full multiple of the column width adds one. Example: width 250 in a 100-wide column gives
	 * ratio 2.5, so 2 wraps; width 90 gives 0.
	 */
	private int countLineWraps(
		String s,
		double columnWidth)
	{
		PdfFontResource res = getFontResource(fontManager, getResourceName(getFontName()));
		double textWidth = res.getMetrics().measureText(getFontSize(), s).getX();
		
		int lineWraps = 0;
		
		double ratio = textWidth / columnWidth;
		
		if (ratio >= 1d)
		{
			// add 1 for each 100%, ignore \n
			lineWraps = (int)Math.floor(ratio);
		}
		
		return lineWraps;
	}
	
	/**
	 * Height is lineHeight times (the most extra lines in any cell plus one). Example: lineHeight
	 * 11 and a cell needing 2 extra lines give 33; rowData must not be longer than columns.
	 */
	private double calculateRowHeight(Object[] rowData, PdfTableColumnCollection columns)
	{
		int maxLines = 0;
		
		for (int i = 0; i < rowData.length; i++)
		{
			String displayValue = rowData[i] == null ? "" : rowData[i].toString();
			PdfTableColumn col = columns.get(i);
			int lines = getNumberOfLinesForText(displayValue, col.getWidth());
			if (lines > maxLines)
			{
				maxLines = lines;
			}
		}
		
		return getLineHeight() * (maxLines + 1);
	}

	/**
	 * Counts matches of the pattern held in strings[18] across the whole text.
	 */
	private static int countLineBreaks(String s)
	{
		int newLines = 0;
		
		Matcher match = Pattern.compile(strings[18]).matcher(s);
		while (match.find())
		{
			newLines++;
		}
		
		return newLines;
	}
	
	/**
	 * Returns the extra lines beyond the first: one per match from countLineBreaks plus width
	 * wraps. When matches exist, each paragraph split on lineSeparator is measured on its own.
	 * Example: one match and two paragraphs, each with ratio 1.2, give 1 + 1 + 1 = 3.
	 */
	@AtalaInternal
	public int getNumberOfLinesForText(String s, double columnWidth)
	{
		int lineWraps = 0;
		
		// add 1 for each line break
		int newLines = countLineBreaks(s);
		
		if (newLines > 0)
		{
			String[] paragraphs = s.split(lineSeparator);
			for (String paragraph : paragraphs)
			{
				lineWraps += countLineWraps(paragraph, columnWidth);
			}
		}
		else
		{
			lineWraps += countLineWraps(s, columnWidth);			
		}
		
		return newLines + lineWraps;
	}

	/**
	 * Header cells are the columns' display texts; without an explicit header font, the body font
	 * name plus a fixed suffix is used.
	 */
	private PdfTableRow createHeaderRow(
			PdfFontManager fontManager,
			PdfPoint rowPoint,
			PdfTableColumnCollection columns, double tableWidth)
	{
		PdfTableRow headerRow = new PdfTableRow(this, tableWidth, getFontName(), getFontSize(), fontManager);
		headerRow.setColumns(columns);
		
		ArrayList<Object> headerDisplayText = new ArrayList<Object>();
		
		for (PdfTableColumn col : columns)
		{
			headerDisplayText.add(col.getDisplayText());
		}
		
		final String fontName = 
			getHeaderFontName() != null
				? getHeaderFontName() 
				: getFontName() + strings[12];
		String resourceName = getResourceName(fontName);
		headerRow.setFontSize(getFontSize());
		headerRow.setFontName(fontName);
		headerRow.setRowData(headerDisplayText.toArray());
		headerRow.setBorderStyle(this.getBorderStyle());
		headerRow.setBorderWidth(this.getBorderWidth());
		headerRow.setBorderColor(this.getBorderColor());
		headerRow.setTextPaddingLeft(this.getTextPaddingLeft());
		headerRow.setTextPaddingRight(this.getTextPaddingRight());
		
		// The height is measured with the body font through calculateRowHeight, not with the
		// header font.
		headerRow.setHeight(calculateRowHeight(headerDisplayText.toArray(), columns));
		headerRow.setLocation(rowPoint);
		
		return headerRow;
	}
	
	/**
	 * Creates the input on first use, and later calls pass more rows to the same input; a null
	 * iterable is rejected.
	 */
	public void addRows(Iterable<?> rows)
	{
		if (rows == null)
		{
			throw new IllegalArgumentException();
		}

		if (_tableInput == null)
		{
			_tableInput = new PdfTableInput();
		}	
		_tableInput.addRows(rows);
	}
	
	private boolean showColumnHeadingRow;

	/**
	 * @return the showColumnHeadingRow
	 */
	public final boolean getShowColumnHeadingRow()
	{
		return showColumnHeadingRow;
	}

	/**
	 * @param showColumnHeadingRow the showColumnHeadingRow to set
	 */
	public final void setShowColumnHeadingRow(boolean showColumnHeadingRow)
	{
		this.showColumnHeadingRow = showColumnHeadingRow;
	}
	
	/**
	 * Returns whether there are more rows to fill, if fill was called
	 */
	public final boolean getHasMoreRows()
	{
		return _tableInput.getHasMoreRows();
	}

	private double actualHeight;
	/**
	 * Returns the actual height of the table as measured when the table 
	 * was last filled
	 * @return the actualHeight
	 */
	public final double getActualHeight()
	{
		return actualHeight;
	}

	/**
	 * @param actualHeight the actualHeight to set
	 */
	public final void setActualHeight(double actualHeight)
	{
		this.actualHeight = actualHeight;
	}

	private String name;
	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}
	
	public final PdfBounds getBounds()
	{
		return bounds;
	}

	public final void setBounds(PdfBounds bounds)
	{
		this.bounds = bounds;
		validateBounds();
	}

	public final PdfTableColumnCollection getColumns()
	{
		return columns;
	}

	/**
	 * Gets the line height 
	 */
	public final double getLineHeight()
	{
		if (lineHeight == 0d)
		{
			if (fontManager != null &&
				getFontName() != null &&
				getFontName().length() != 0 &&
				getFontSize() > 0d)
			{
				lineHeight = getLineSpacing(fontManager, getFontName(), getFontSize());
			}
		}
		return lineHeight;
	}

	/**
	 * @param lineHeight the lineHeight to set
	 */
	public final void setLineHeight(double lineHeight)
	{
		this.lineHeight = lineHeight;
	}
	
	private double borderWidth;
	/**
	 * @return the borderWidth
	 */
	public final double getBorderWidth()
	{
		return borderWidth;
	}

	/**
	 * @param borderWidth the borderWidth to set
	 */
	public final void setBorderWidth(double borderWidth)
	{
		this.borderWidth = borderWidth;
	}
	
	private String fontName;
	/**
	 * @return the fontName
	 */
	public final String getFontName()
	{
		return fontName;
	}

	/**
	 * @param fontName the fontName to set
	 */
	public final void setFontName(String fontName)
	{
		this.fontName = fontName;
	}


	/**
	 * The font name for the heading row
	 */
	private String headerFontName;
	
	public final String getHeaderFontName()
	{
		return headerFontName;
	}

	/**
	 * @param fontName the headerFontName to set
	 */
	public final void setHeaderFontName(String fontName)
	{
		this.headerFontName = fontName;
	}
	
	private double fontSize;
	
	/**
	 * @return the fontSize
	 */
	public final double getFontSize()
	{
		return fontSize;
	}

	/**
	 * @param fontSize the fontSize to set
	 */
	public final void setFontSize(double fontSize)
	{
		this.fontSize = fontSize;
	}

	private double textPaddingLeft;
	/**
	 * @return the textPaddingLeft
	 */
	public final double getTextPaddingLeft()
	{
		return textPaddingLeft;
	}

	/**
	 * @param textPaddingLeft the textPaddingLeft to set
	 */
	public final void setTextPaddingLeft(double textPaddingLeft)
	{
		this.textPaddingLeft = textPaddingLeft;
	}
	
	private double textPaddingRight;
	/**
	 * @return the textPaddingRight
	 */
	public final double getTextPaddingRight()
	{
		return textPaddingRight;
	}

	/**
	 * @param textPaddingRight the textPaddingRight to set
	 */
	public final void setTextPaddingRight(double textPaddingRight)
	{
		this.textPaddingRight = textPaddingRight;
	}

	private PdfColor borderColor;
	/**
	 * @return the borderColor
	 */
	public final PdfColor getBorderColor()
	{
		return borderColor;
	}

	/**
	 * @param borderColor the borderColor to set
	 */
	public final void setBorderColor(PdfColor borderColor)
	{
		this.borderColor = borderColor;
	}
	
	private PdfTableBorderStyle borderStyle;
	/**
	 * @return the borderStyle
	 */
	public final PdfTableBorderStyle getBorderStyle()
	{
		return borderStyle;
	}

	/** 
	 * @param borderStyle the borderStyle to set
	 */
	public final void setBorderStyle(PdfTableBorderStyle borderStyle)
	{
		this.borderStyle= borderStyle;
	}

	/**
	 * Needs the font manager from fill. The first request for a font name registers it with the
	 * manager and caches the returned resource name, and an IOException becomes an
	 * IllegalArgumentException carrying the font name.
	 */
	@AtalaInternal
	public String getResourceName(String fontName) {
		if (fontManager == null)
		{
			throw new IllegalArgumentException(
					strings[13]);
		}
		
		String resourceName = resourceNames.get(fontName);
		if (resourceName != null)
		{
			return resourceName;
		}
		
		try
		{
			resourceName = fontManager.addFromFontName(fontName);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException(
					strings[14] + fontName);
		}

		resourceNames.put(fontName, resourceName);
		
		return resourceName;
	}
	
	/**
	 * Holds message texts, a method-name prefix, a pattern and a header font suffix, which the
	 * methods above look up by index.
	 */
	private static final String[] strings;
	/**
	 * Runs once at class load, and each decoded entry keeps the index of its encoded form.
	 */
	static
	{
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", ""
		};
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			strings[i] = decode(encoded[i]);
		}
	}

	// each character is XORed with a repeating five-value key
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// Applying the same key twice restores a character, since XOR with a value undoes
			// itself.
			switch (i % 5)
			{
				case 0:
					key = 108;
					break;
				case 1:
					key = 126;
					break;
				case 2:
					key = 49;
					break;
				case 3:
					key = 80;
					break;
				default:
					key = 76;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		// intern returns the shared canonical instance of each decoded string.
		return new String(chars).intern();
	}
}
