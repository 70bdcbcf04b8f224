package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.actions.PdfAction;
import com.ixleza.pdfdoc.actions.PdfActionList;
import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfOutlineItem;
import com.ixleza.pdfdoc.midlevel.PdfOutlineNode;
import com.ixleza.ocr.fonts.FontStyle;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

import java.awt.Color;
import java.util.EnumSet;

/** Represents an entry in the document outline (table of contents) of a PDF document. 
	PdfBookmarks can contain collections of other PdfBookmark objects. */
public class PdfBookmark implements Validatable {
	private String text;
	private EnumSet<FontStyle> style;
	private java.awt.Color color;
	private boolean open;
	private PdfActionList clickAction;
	private PdfBookmarkList children;

	/** Initializes a new instance of the PdfBookmark class. */
	public PdfBookmark() {
		this("", null);
	}

	/** Initializes a new instance of the PdfBookmark class with the specified text, and
		action on click. */
	public PdfBookmark(String inText, PdfAction inAction) {
		this(inText, java.awt.Color.BLACK, EnumSet.noneOf(FontStyle.class), inAction, false);
	}

	/** Initializes a new instance of the PdfBookmark class with the specified text,
		color, style, action on click, and whether the bookmark and its children are
		open. */
	public PdfBookmark(String inText, java.awt.Color inColor, EnumSet<FontStyle> inStyle, PdfAction inAction, boolean inIsOpen) {
		setClickAction(new PdfActionList());
		if (inAction != null){
			getClickAction().add(inAction);
		}
		setText(inText);
		setStyle(inStyle);
		setColor(inColor);
		setIsOpen(inIsOpen);
		setChildren(new PdfBookmarkList());
	}

	/** Gets the text of the bookmark. */
	public final String getText() {
		return text;
	}
	public final void setText(String value) {
		text = value;
	}

	/** Gets or sets the formatting style of the bookmark. */
	public final EnumSet<FontStyle> getStyle() {
		return style;
	}
	public final void setStyle(EnumSet<FontStyle> value) {
		style = EnumSet.noneOf(FontStyle.class);
		style.addAll(value);
	}

	/** Gets or sets the display color of the bookmark. */
	public final java.awt.Color getColor() {
		return this.color;
	}
	public final void setColor(java.awt.Color value) {
		this.color = value;
	}

	/** Gets or sets whether the bookmark's subordinate entries are displayed.
		If true, the bookmark is shown expanded. If false, it is shown with its subordinate entries collapsed. */
	public final boolean getIsOpen() {
		return open;
	}
	public final void setIsOpen(boolean value) {
		open = value;
	}

	/** Gets or sets the action to take when the bookmark is clicked. */
	public final PdfActionList getClickAction() {
		return clickAction;
	}
	private final void setClickAction(PdfActionList value) {
		clickAction = value;
	}

	/** Gets the list of subordinate bookmarks. */
	public final PdfBookmarkList getChildren() {
		return children;
	}
	private final void setChildren(PdfBookmarkList value) {
		children = value;
	}

	/** Translates style flags from, for example, a mid-level item into an EnumSet<FontStyle> object. */
	@AtalaInternal
	public static EnumSet<FontStyle> fromOutlineFlags(int inFlags) {
		EnumSet<FontStyle> list = EnumSet.noneOf(FontStyle.class);
		if ((inFlags & 1) != 0) list.add(FontStyle.ITALIC);
		if ((inFlags & 2) != 0) list.add(FontStyle.BOLD);
		return list;
	}

	/** Translates an EnumSet<FontStyle> object into flags, for example, for a mid-level item. */
	@AtalaInternal
	public static int toOutlineFlags(EnumSet<FontStyle> inList) {
		int flags = 0;
		if (inList.contains(FontStyle.BOLD) ) flags |= 2;
		if (inList.contains(FontStyle.ITALIC) ) flags |= 1;
		return flags;
	}

	/** Returns a PdfBookmark object corresponding to the given PdfOutlineItem. */
	@AtalaInternal
	public static PdfBookmark fromMLPdfOutlineItem(com.ixleza.pdfdoc.midlevel.PdfDocument inDoc, PdfOutlineItem inItem) {
		if (inItem == null) return null;
		PdfBookmark newMark = new PdfBookmark();
		if (inItem.getTitle() != null) newMark.setText(inItem.getTitle());

		newMark.setStyle(fromOutlineFlags(inItem.getF()));
		newMark.setColor(inItem.getC());
		newMark.setIsOpen((inItem.getCount()) > 0);
		PdfActionList actions = PdfActionList.fromMLPdfOutlineItem(inDoc, inItem);
		if (actions != null) newMark.getClickAction().addAll(actions);
		for (PdfOutlineItem current = inItem.getFirst(); current != null; current = current.getNext()) {
			PdfBookmark childMark = fromMLPdfOutlineItem(inDoc, current);
			if (childMark != null) newMark.getChildren().add(childMark);
			if (current == inItem.getLast()) break;
		}
		return newMark;
	}

	/** Returns a mid-level item corresponding to this PdfBookmark object. */
	@AtalaInternal
	public PdfOutlineItem toMLPdfOutlineItem(PdfCatalog catalog, PdfOutlineNode parent, PdfDocumentWriter xref) {
		PdfOutlineItem result = new PdfOutlineItem();
		PdfOutlineItem firstChild = null;
		PdfOutlineItem lastChild = null;
		PdfOutlineItem prevChild = null;

		result.setTitle(getText());
		result.setParent(parent);
		result.setA(getClickAction().toMLPdfAction(catalog, xref));
		result.setC(getColor());
		result.setF(PdfBookmark.toOutlineFlags(getStyle()));

		for (int i = 0; i < getChildren().size(); i++) {
			PdfBookmark child = getChildren().get(i);
			if (child == null){
				throw new PdfException(strings[1]);
			}
			PdfOutlineItem outlineItem = child.toMLPdfOutlineItem(catalog, result, xref);
			if (outlineItem == null){
				throw new PdfException(strings[0]);
			}

			if (i == 0) firstChild = outlineItem;
			if (i == getChildren().size()-1) lastChild = outlineItem;
			if (prevChild != null) {
				outlineItem.setPrev(prevChild);
				prevChild.setNext(outlineItem);
			}
			prevChild = outlineItem;
		}
		result.setFirst(firstChild);
		result.setLast(lastChild);
		result.calculateCount();
		if (!getIsOpen()) {
			result.setCount(-result.getCount());
		}

		return result;
	}

	@Override
	public RepairContext makeRepairContext(Object ctx) {
		if (ctx instanceof PdfDocumentRepairContext) return (PdfDocumentRepairContext)ctx;
		return new ObjectRepairContext(ctx);
	}

	/** Validates the bookmark's click actions, adding any problems found to the given list. */
	@Override
	public void validate(ProblemList problemList, RepairContext rc) {
		rc = getClickAction().makeRepairContext(rc);
		getClickAction().validate(problemList, rc);
	}
	
	// START OBFUSCATED STRING CONSTANTS
    private static final String[] strings = new String[2];
    static {
    	strings[0] = decode("");
    	strings[1] = decode("");
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String encoded) {
    	char[] stringChars = encoded.toCharArray();
    	for (int i = 0; i < stringChars.length; i++) {
    		switch(i % 5) {
    		case 0: stringChars[i] = (char) (stringChars[i] ^ 0x7a); break;
    		case 1: stringChars[i] = (char) (stringChars[i] ^ 0x0c); break;
    		case 2: stringChars[i] = (char) (stringChars[i] ^ 0x2f); break;
    		case 3: stringChars[i] = (char) (stringChars[i] ^ 0x35); break;
    		default: stringChars[i] = (char) (stringChars[i] ^ 0x14); break;
    		}
    	}
    	return (new String(stringChars)).intern();
    }
    // END OBFUSCATED STRING CONSTANTS
}
