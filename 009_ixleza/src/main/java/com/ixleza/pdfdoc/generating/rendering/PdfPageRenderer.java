/*
 * Defines the base for per-page renderers: a subclass supplies state save and restore, color
 * application and template renderer creation, and fills in the text and drawing surfaces through
 * protected setters. Global resources are fixed at construction and cannot be null. Renderers for
 * drawing templates come from makeDrawingTemplateRenderer, which links each new renderer to the
 * outermost page renderer.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.products.AtalaInternal;

/**
 * The abstract PDF renderer base class.
 */
public abstract class PdfPageRenderer {

	/**
	 * Stays null until a subclass calls setTextSurface; the getter does no lazy creation.
	 */
	private PdfTextSurface textSurface;

	/**
	 * Likewise null until a subclass calls setDrawingSurface.
	 */
	private PdfDrawingSurface drawingSurface;

	/**
	 * Assigned only once, by the constructor through a private setter, so it is non-null on every
	 * constructed renderer.
	 */
	private GlobalResources globalResources;

	/**
	 * Null for a top-level page renderer; makeDrawingTemplateRenderer sets it on each renderer it
	 * creates, always to the outermost renderer.
	 */
	private PdfPageRenderer parentPageRenderer;

	/**
	 * @param globalResources
	 *            global resources
	 * @category Constructor
	 */
	public PdfPageRenderer(final GlobalResources globalResources) {
		super();
		// Checked before assignment so getGlobalResources never returns null.
		if (globalResources == null) {
			throw new IllegalArgumentException(PdfPageRenderer.stringTable);
		}
		this.setGlobalResources(globalResources);

	}

	/**
	 * Save rendering state
	 */
	public abstract void gSave();

	/**
	 * Restore rendering state
	 */
	public abstract void gRestore();

	/**
	 * gets TextSurface
	 */
	public final PdfTextSurface getTextSurface() {
		return this.textSurface;
	}

	protected final void setTextSurface(final PdfTextSurface textSurface) {
		this.textSurface = textSurface;

	}

	/**
	 * Gets DrawingSurface
	 */
	public final PdfDrawingSurface getDrawingSurface() {
		return this.drawingSurface;
	}

	protected final void setDrawingSurface(
			final PdfDrawingSurface drawingSurface) {
		this.drawingSurface = drawingSurface;

	}

	/**
	 * Gets global resources
	 */
	public final GlobalResources getGlobalResources() {
		return this.globalResources;
	}

	private final void setGlobalResources(
			final GlobalResources globalResources) {
		this.globalResources = globalResources;

	}

	@AtalaInternal
	public abstract void applyStrokeColorToGraphics(PdfColor color);

	@AtalaInternal
	public abstract void applyFillColorToGraphics(PdfColor color);

	/**
	 * Gets Parent Page Renderer
	 */
	public final PdfPageRenderer getParentPageRenderer() {
		return this.parentPageRenderer;
	}

	protected final void setParentPageRenderer(
			final PdfPageRenderer parentPageRenderer) {
		this.parentPageRenderer = parentPageRenderer;
	}

	/**
	 * creates DrawingTemplate Renderer
	 * 
	 * @param drawingTemplate
	 *            the template to render
	 * @return created PageRenderer
	 */
	public PdfPageRenderer makeDrawingTemplateRenderer(
			final DrawingTemplate drawingTemplate) {
		final PdfPageRenderer renderer = this
				.llMakeDrawingTemplateRenderer(drawingTemplate);

		// Keeps the parent chain one level deep: if page renderer P creates T1, T1's parent is P;
		// when T1 then creates T2, T2's parent is also P, not T1.
		renderer.setParentPageRenderer((this.getParentPageRenderer() != null) ? this
				.getParentPageRenderer() : this);
		return renderer;
	}

	protected abstract PdfPageRenderer llMakeDrawingTemplateRenderer(
			DrawingTemplate drawingTemplate);

	/**
	 * Message for the null-resources check, built once during class initialization.
	 */
	private static final String stringTable;

		static {
			{
				final char[] letters = "".toCharArray();

				// decode
				for (int i = 0, n = letters.length; i < n; i++) {
					switch (i % 5) {
					case 0:
						letters[i] = (char) (letters[i] ^ 82);
						break;
					case 1:
						letters[i] = (char) (letters[i] ^ 50);
						break;
					case 2:
						letters[i] = (char) (letters[i] ^ 101);
						break;
					case 3:
						letters[i] = (char) (letters[i] ^ 39);
						break;
					default:
						letters[i] = (char) (letters[i] ^ 91);
						break;
					}
				}
				stringTable = new String(letters).intern();
			}

		}

}
