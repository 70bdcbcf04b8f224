/*
 * Holds the editable model of a link annotation: a click action, a highlight mode and a set of
 * quadrilateral regions. The constructors chain so that a URI becomes a PdfURIAction and a page
 * number becomes a destination action, while the bounds-only and no-argument forms add no action.
 * Importing reads the highlight mode and quad points from an MLLinkAnnot, and projecting writes
 * them back and also widens this object's own bounds to cover the regions.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.actions.PdfAction;
import com.ixleza.pdfdoc.actions.PdfDestination;
import com.ixleza.pdfdoc.actions.PdfURIAction;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfQuadrilateralCollection;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.MLLinkAnnot;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.products.AtalaInternal;

import java.net.URI;

public class LinkAnnotation extends BaseAnnotation {
   /**
    * Every constructor sets a fresh empty collection, and the setter is private, so the same
    * collection object then lasts for the annotation's whole life.
    */
   private PdfQuadrilateralCollection regions;
   private LinkHighlightAppearance highlightAppearance;
   private static final String nullActionMessage = decode("");

   // Strings are kept XOR-scrambled with a repeating five-value key.
   private static String decode(String encoded) {
      int[] key = {73, 30, 93, 2, 38};
      char[] chars = encoded.toCharArray();
      int index = 0;
      while (index < chars.length) {
         chars[index] = (char)(chars[index] ^ key[index % 5]);
         index++;
      }
      return new String(chars).intern();
   }

   public LinkAnnotation(PdfBounds bounds) {
      this.setBounds(bounds);
      this.setRegions(new PdfQuadrilateralCollection());
      this.setHighlightAppearance(LinkHighlightAppearance.INVERT);
   }

   /**
    * The null check runs before any state is set, so a rejected call never builds a
    * half-initialised link.
    */
   public LinkAnnotation(PdfBounds bounds, PdfAction action) {
      if(action == null)
         throw new IllegalArgumentException(nullActionMessage);
      this.setBounds(bounds);
      this.setRegions(new PdfQuadrilateralCollection());
      this.setHighlightAppearance(LinkHighlightAppearance.INVERT);
      this.getClickActions().add(action);
   }

   /**
    * Wrapping the URI and delegating means this path shares the action constructor's null check
    * and defaults.
    */
   public LinkAnnotation(PdfBounds bounds, URI uri) {
      this(bounds, new PdfURIAction(uri));
   }

   /**
    * The page number goes straight into PdfDestination.fitBoundsWidthAction, and the resulting
    * action is added through the same path as any other action.
    */
   public LinkAnnotation(PdfBounds bounds, int pageNumber) {
      this(bounds, PdfDestination.fitBoundsWidthAction(pageNumber, null));
   }

   public LinkAnnotation() {
      this(PdfBounds.empty());
   }

   @Override
   @AtalaInternal
   public com.ixleza.pdfdoc.midlevel.MarkupAnnotation makeFinalAnnot() {
	   return new MLLinkAnnot();
   }

   @Override
   @AtalaInternal
   public void initializeFromMLAnnot(PdfGeneratedPage generatedPage, GlobalResources globalResources, PdfDocument targetParentDocument, PdfPage targetPage, com.ixleza.pdfdoc.midlevel.MarkupAnnotation markupAnnot, ImportedObjectManager importManager) {
      this.throwOnIncorrectAnnotationType(markupAnnot, MLLinkAnnot.class);
      super.initializeFromMLAnnot(generatedPage, globalResources, targetParentDocument, targetPage, markupAnnot, importManager);
      MLLinkAnnot linkAnnot = (MLLinkAnnot)com.ixleza.internals.reflection.TypeCaster.as(markupAnnot, MLLinkAnnot.class);
      this.setHighlightAppearance(LinkHighlightAppearance.fromMLAnnotationHighlightMode(linkAnnot.getH()));
      // The quad points are loaded into the collection that already exists, not into a newly
      // created one.
      this.getRegions().populate(linkAnnot.getQuadPoints());
   }

   @Override
   @AtalaInternal
   public void projectProperties(com.ixleza.pdfdoc.midlevel.MarkupAnnotation pdfAnnotation, PdfPageRenderer renderer, com.ixleza.pdfdoc.generating.rendering.AnnotationRenderingContext context) {
	   this.throwOnIncorrectAnnotationType(pdfAnnotation, MLLinkAnnot.class);
	   super.projectProperties(pdfAnnotation, renderer, context);
	   MLLinkAnnot linkAnnot = (MLLinkAnnot)com.ixleza.internals.reflection.TypeCaster.as(pdfAnnotation, MLLinkAnnot.class);
	   linkAnnot.setH(this.getHighlightAppearance().toMLAnnotationHighlightMode());
	   // Projection changes this object as well as the target: once quad points are written, the
	   // bounds are replaced by the result of expandBounds on the current bounds and the regions.
	   linkAnnot.setQuadPoints(this.getRegions().toDoubleArray());
	   if(linkAnnot.getQuadPoints() != null) {
		   this.setBounds(TextMarkupAnnotation.expandBounds(this.getBounds(), this.getRegions()));
	   }
   }

   public final PdfQuadrilateralCollection getRegions() {
      return this.regions;
   }

   /**
    * Unlike the public setters, this one skips throwIfReadOnly; it is called only from the
    * constructors.
    */
   private final void setRegions(PdfQuadrilateralCollection value) {
      this.regions = value;
   }

   public final LinkHighlightAppearance getHighlightAppearance() {
      return this.getHighlightAppearanceValue();
   }

   public final void setHighlightAppearance(LinkHighlightAppearance value) {
      this.setHighlightAppearanceValue(this.throwIfReadOnly(value));
   }

   private final LinkHighlightAppearance getHighlightAppearanceValue() {
      return this.highlightAppearance;
   }

   private void setHighlightAppearanceValue(LinkHighlightAppearance value) {
      this.highlightAppearance = value;
   }
}
