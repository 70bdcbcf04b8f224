/*
 * Holds an ordered list of bookmarks and converts it to and from the mid-level outline.
 * toMLPdfOutline converts each bookmark in list order, chains the results as siblings, and fills
 * in the outline's first and last items. fromMLPdfOutline does the reverse: it walks the sibling
 * chain from first to last. validate visits every bookmark in the tree and has each one check
 * itself against a repair context derived from the owning document's context.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfOutline;
import com.ixleza.pdfdoc.midlevel.PdfOutlineItem;
import com.ixleza.validation.RepairContext;

/// <summary>
/// This is a collection class used to contain bookmarks
/// </summary>
public class PdfBookmarkTree implements com.ixleza.validation.Validatable
{
	/**
	 * Created in the constructor and never replaced, because the setter is private, so
	 * getBookmarks does not return null.
	 */
	private PdfBookmarkList bookmarks;
	public final PdfBookmarkList getBookmarks() {
		return bookmarks;
	}
	private void setBookmarks(PdfBookmarkList value) {
		bookmarks = value;
	}

	public PdfBookmarkTree()
	{
		setBookmarks(new PdfBookmarkList());
	}

	/// <summary>
	/// Convert this outline to a PDF outline.
	/// </summary>
	@com.ixleza.products.AtalaInternal
	public PdfOutline toMLPdfOutline(PdfCatalog catalog, PdfDocumentWriter writer)
	{
		// An empty list yields null rather than an empty outline, so callers must handle a null
		// result.
		if (getBookmarks().size() == 0)
		{
			return null;
		}
		PdfOutline outline = new PdfOutline();
		// first and last should get filled in
		PdfOutlineItem prev = null;
		PdfOutlineItem first = null;
		PdfOutlineItem last = null;
		for (int i = 0; i < getBookmarks().size(); i++)
		{
			PdfBookmark b = getBookmarks().get(i);
			if (b == null)
				throw new PdfException(strings[2]);
			
			// Each bookmark is converted with the new outline passed in as its parent.
			PdfOutlineItem mlOutline = b.toMLPdfOutlineItem(catalog, outline, writer);
			if (mlOutline == null)
			{
				throw new PdfException(strings[1]);
			}
			if (i == 0)
			{
				first = mlOutline;
			}
			// first and last are chosen by index, so with a single bookmark both refer to the same
			// item.
			if (i == getBookmarks().size() - 1)
			{
				last = mlOutline;
			}
			// Links siblings in both directions. For bookmarks A, B and C this sets B.prev=A,
			// A.next=B, C.prev=B and B.next=C, while A.prev and C.next are left unset.
			if (prev != null)
			{
				mlOutline.setPrev(prev);
				prev.setNext(mlOutline);
			}
			prev = mlOutline;
		}
		outline.setFirst(first);
		outline.setLast(last);
		// Runs only after first, last and all sibling links are set.
		outline.calculateCount();
		return outline;
	}

	/// <summary>
	/// Translate a ml PDF document outline to a PDF bookmark tree
	/// </summary>
	@com.ixleza.products.AtalaInternal
	public static PdfBookmarkTree fromMLPdfOutline(com.ixleza.pdfdoc.midlevel.PdfDocument document, PdfOutline outline)
	{
		PdfBookmarkTree tree = new PdfBookmarkTree();
		// The walk starts at the outline's first item. It stops after the item that is the same
		// object as getLast(), or when a next link is null, so items linked beyond last are never
		// read.
		PdfOutlineItem item = outline.getFirst();
		// walk the outline
		while (item != null)
		{
			PdfBookmark b = PdfBookmark.fromMLPdfOutlineItem(document, item);
			// Items whose conversion returns null are skipped, so the tree can hold fewer
			// bookmarks than the outline has items.
			if (b != null)
			{
				tree.getBookmarks().add(b);
			}
			if (item == outline.getLast())
			{
				break;
			}
			item = item.getNext();
		}
		return tree;
	}

	public RepairContext makeRepairContext(Object owner)
	{
		// The owner must be one of the two document types; any other type is rejected, and the
		// message includes its class name.
		if (!(owner instanceof PdfDocument) && !(owner instanceof PdfGeneratedDocument))
		{
			throw new IllegalArgumentException(strings[0] + owner.getClass().getName());
		}
		return new ObjectRepairContext(owner);
	}

	public void validate(com.ixleza.validation.ProblemList problems, RepairContext repair)
	{
		ObjectRepairContext context = (ObjectRepairContext)com.ixleza.internals.reflection.TypeCaster.as(repair, ObjectRepairContext.class);
		// A null from the cast helper means repair could not be used as an ObjectRepairContext;
		// the message includes its actual class name.
		if (context == null)
		{
			throw new IllegalArgumentException(strings[3] + repair.getClass().getName());
		}
		
		// Each visited bookmark gets its own repair context built from this tree's context, and
		// all bookmarks report into the same problem list.
		for(PdfBookmarkResult data : new PdfBookmarkVisitor(this, false))
		{
			com.ixleza.validation.RepairContext bookmarkContext = data.getBookmark().makeRepairContext(context);
			data.getBookmark().validate(problems, bookmarkContext);
		}
	}
	
	private static final String[] strings;
	static
	{
		String[] temp = new String[4];
		String current = "";
		int index = -1;
		while(true)
		{
			char[] chars = current.toCharArray();
			int len = chars.length;
			
			boolean b = true;
			for(int i = 0; b ? i < len : i <= len; b = true)
			{
				switch(i%5)
				{
					case 0:
						chars[i] ^= 51;
						break;
					case 1:
						chars[i] ^= 92;
						break;
					case 2:
						chars[i] ^= 60;
						break;
					case 3:
						chars[i] ^= 54;
						break;
					default:
						chars[i] ^= 68;
						break;
				}
				i++;
				b=false;
			}
			
			switch(++index)
			{
				case 0:
					temp[0] = new String(chars).intern();
					current = "";
					continue;
				case 1:
					temp[1] = new String(chars).intern();
					current = "";
					continue;
				case 2:
					temp[2] = new String(chars).intern();
					current = "";
					continue;
				case 3:
					temp[3] = new String(chars).intern();
					break;
			}
			break;
		}
		strings = temp;
	}
		
}
