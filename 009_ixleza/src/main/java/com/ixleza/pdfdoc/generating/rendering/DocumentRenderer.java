package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;

import java.util.Collection;

import javax.swing.event.EventListenerList;

/**
 * <p>
 * Base class for Rendering of a <code>PDFGeneratedDocument</code>.
 * </p>
 */
public abstract class DocumentRenderer {

	private EventListenerList listeners = new EventListenerList();
	private boolean errorOccurred;
	private int pageCount = 0;
	private int pageIndex = 0;

	/**
	 * <p>
	 * Fires Rendering progress events to listeners
	 * </p>
	 * 
	 * @param e
	 *            The progress evet to fire
	 */

	protected void fireDocumentProgress(final RenderProgressEvent e) {
		final Object[] listeners = this.listeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == RenderProgressEventListener.class) {
				final RenderProgressEventListener listener = (RenderProgressEventListener) listeners[i + 1];
				listener.renderProgressOccurred(e);
			}
		}
	}

	/**
	 * <p>
	 * Event for the addition of RenderProgressListeners
	 * </p>
	 * 
	 * @param l
	 *            The listener to add
	 */

	public final void addDocumentProgressListener(
			final RenderProgressEventListener l) {
		this.listeners.add(RenderProgressEventListener.class, l);
	}

	/**
	 * <p>
	 * Event for the removal of RenderProgressListeners
	 * </p>
	 * 
	 * @param l
	 *            The listener to remove
	 */

	public final void removeDocumentProgressListener(
			final RenderProgressEventListener l) {
		this.listeners.remove(RenderProgressEventListener.class, l);
	}

	/**
	 * @return the errorOccurred
	 */
	protected final boolean getErrorOccurred() {
		return this.errorOccurred;
	}

	/**
	 * @param errorOccurred
	 *            the errorOccurred to set
	 */
	protected final void setErrorOccurred(final boolean errorOccurred) {
		this.errorOccurred = errorOccurred;
	}

	/**
	 * Do initialization necessary for rendering a document.
	 * 
	 * @param doc
	 *            The document to render.
	 */
	private void beginDocument(final PdfGeneratedDocument doc) {
		setErrorOccurred(false);
		fireDocumentProgress(new RenderProgressEvent(this, this.pageIndex,
				this.pageCount, DocumentRenderer.stringTable[0]));
		this.llBeginDoc(doc);
	}

	protected void llBeginDoc(final PdfGeneratedDocument doc) {
	}

	/**
	 * Finish rendering a document.
	 * 
	 * @param doc
	 *            The document being rendered.
	 */
	private void endDocument(final PdfGeneratedDocument doc) {
		fireDocumentProgress(new RenderProgressEvent(this, this.pageCount,
				this.pageCount, DocumentRenderer.stringTable[4]));
		this.llEndDoc(doc);
	}

	protected void llEndDoc(final PdfGeneratedDocument doc) {
	}

	public void render(final PdfGeneratedDocument doc) {
		this.render(doc, doc.getPages());
	}

	/**
	 * Render a selected set of pages, given by <code>pages</code>, of a PDF
	 * Document.
	 * 
	 * @param doc
	 *            The document to render.
	 * @param pages
	 *            The pages to render.
	 */
	public void render(final PdfGeneratedDocument doc,
			final Collection<BasePage> pages) {
		this.pageCount = pages.size();
		this.pageIndex = 0;
		if (this.pageCount == 0) {
			this.setErrorOccurred(false);
			this.fireDocumentProgress(new RenderProgressEvent(this, 1, 1,
					DocumentRenderer.stringTable[3]));
			return;
		}
		this.beginDocument(doc);
		try {
			for (final BasePage page : pages) {
				this.renderPage(doc, page);
				this.pageIndex++;
			}
		} catch (final RuntimeException ex) {
			this.setErrorOccurred(true);
			throw ex;
		} finally {
			this.endDocument(doc);
		}
	}

	protected abstract PdfPageRenderer makePageRenderer(
			final PdfGeneratedDocument document, final BasePage page);

	private void renderPage(final PdfGeneratedDocument doc, final BasePage page) {
		this.beginPage(doc, page);
		PdfPageRenderer renderer = this.makePageRenderer(doc, page);
		this.generatePage(doc, page, renderer);
		this.endPage(doc, page);
	}

	private void endPage(final PdfGeneratedDocument doc, final BasePage page) {
		this.fireDocumentProgress(new RenderProgressEvent(this,
				this.pageIndex, this.pageCount,
				DocumentRenderer.stringTable[6] + this.pageIndex
						+ DocumentRenderer.stringTable[5]));
		this.llEndPage(doc, page);
	}

	protected void llEndPage(final PdfGeneratedDocument doc, final BasePage page) {
	}

	/**
	 * Generate a page of the document
	 * 
	 * @param doc
	 *            The document to render
	 * @param page
	 *            Page to render
	 * @param renderer
	 *            the renderer for the page
	 */
	private void generatePage(final PdfGeneratedDocument doc,
			final BasePage page, final PdfPageRenderer renderer) {
		this.llGenerate(doc, page, renderer);
	}

	protected void llGenerate(final PdfGeneratedDocument doc,
			final BasePage page, final PdfPageRenderer renderer) {
	}

	/**
	 * Do pre-rendering activity for a particular page.
	 * 
	 * @param doc
	 *            The document being rendered
	 * @param page
	 *            the page to prepare
	 */
	private void beginPage(final PdfGeneratedDocument doc, final BasePage page) {
		final int pageIndex = this.pageIndex;
		this.fireDocumentProgress(new RenderProgressEvent(this, pageIndex,
				this.pageCount, DocumentRenderer.stringTable[2] + pageIndex
				+ DocumentRenderer.stringTable[1]));
		this.llBeginPage(doc, page);
	}

	protected void llBeginPage(final PdfGeneratedDocument doc, final BasePage page) {
	}

	private static final String[] stringTable;

	static {
		{
			final String[] strings = new String[7];
			String[] current = strings;
			int currentId = 0;
			String input = "";
			int decodeKey = -1;
			decoding: while (true) {
				decodeKey++;
				final char[] letters = input.toCharArray();
				for (int i = 0, n = letters.length; i < n; i++) {
					switch (i % 5) {
					case 0:
						letters[i] = (char) (letters[i] ^ 79);
						break;
					case 1:
						letters[i] = (char) (letters[i] ^ 92);
						break;
					case 2:
						letters[i] = (char) (letters[i] ^ 65);
						break;
					case 3:
						letters[i] = (char) (letters[i] ^ 11);
						break;
					default:
						letters[i] = (char) (letters[i] ^ 44);
						break;
					}
				}
				final String decoded = new String(letters).intern();
				switch (decodeKey) {
				case 0:
					current[currentId] = decoded;
					current = strings;
					currentId = 1;
					input = "";
					continue;
				case 1:
					current[currentId] = decoded;
					current = strings;
					currentId = 2;
					input = "";
					continue;
				case 2:
					current[currentId] = decoded;
					current = strings;
					currentId = 3;
					input = "";
					continue;
				case 3:
					current[currentId] = decoded;
					current = strings;
					currentId = 4;
					input = "";
					continue;
				case 4:
					current[currentId] = decoded;
					current = strings;
					currentId = 5;
					input = "";
					continue;
				case 5:
					current[currentId] = decoded;
					current = strings;
					currentId = 6;
					input = "";
					continue;

				case 6:
					current[currentId] = decoded;
					stringTable = strings;
					break decoding;

				default:
					current[currentId] = decoded;
					current = strings;
					currentId = 0;
					input = "";
					continue;
				}
			}
		}
	}
}
