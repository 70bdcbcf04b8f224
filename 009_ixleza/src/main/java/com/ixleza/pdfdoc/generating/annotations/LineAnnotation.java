/*
 * Holds the editable model of a line markup annotation: its two endpoints, the start and end
 * line-ending styles, leader-line lengths and offset, caption settings and a measure object.
 * initializeFromMLAnnot copies these from a mid-level MLLineAnnot, and projectProperties writes
 * them back onto one, with the base class handling shared markup state first in both. Each
 * endpoint setter recomputes the bounds as the axis-aligned box spanning both points once both are
 * set. validateProperties adds one extra check: an extension length with a zero leader-line length
 * is reported as a minor problem that LeaderLineLengthFix can repair.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.midlevel.FieldParent;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.MLLineAnnot;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

public class LineAnnotation extends BaseMarkupAnnotation {
   /**
    * Kept in step with the mid-level intent entry: it is read through
    * LineUsageKind.fromMLAnnotIntent when importing.
    */
   private LineUsageKind usage;
   private PdfPoint startPt;
   private PdfPoint endPt;
   /**
    * Always two entries, index 0 for the start point and index 1 for the end point, matching the
    * order used for the mid-level LE list.
    */
   private LineEndingKind[] lineEndings;
   private double leaderLineLength;
   /**
    * Never negative, because setLeaderLineExtensionLength rejects values below zero; zero is
    * allowed.
    */
   private double leaderLineExtensionLength;
   private double leaderLineOffset;
   private boolean isCaptioned;
   /**
    * Stays null unless set or imported, and a null offset is projected as no CO entry at all.
    */
   private PdfPoint captionOffset;
   private CaptionPositionKind captionPositioning = CaptionPositionKind.INLINE;
   /**
    * Carried across unchanged: it is taken from the imported annotation and handed back on
    * projection without being inspected here.
    */
   private FieldParent measure;
   /**
    * Message texts: index 0 is the negative-extension error, and indexes 1 to 3 feed the
    * leader-line problem raised in validateProperties.
    */
   private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};

   // Strings are kept XOR-scrambled with a repeating five-value key.
   private static String decode(String encoded) {
      int[] key = {3, 29, 123, 62, 125};
      char[] chars = encoded.toCharArray();
      int index = 0;
      while (index < chars.length) {
         chars[index] = (char)(chars[index] ^ key[index % 5]);
         index++;
      }
      // intern returns the pooled instance, so equal decoded texts share one String object.
      return new String(chars).intern();
   }

   public LineAnnotation() {
      this.lineEndings = new LineEndingKind[]{LineEndingKind.NONE, LineEndingKind.NONE};
      this.setUsage(LineUsageKind.LINE);
   }

   /**
    * The fields are filled directly before the setters run, so when setStartPt triggers
    * updateBounds the end point is already present and the bounds are computed on the first call.
    */
   public LineAnnotation(PdfPoint startPt, PdfPoint endPt) {
      this.lineEndings = new LineEndingKind[]{LineEndingKind.NONE, LineEndingKind.NONE};
      this.setUsage(LineUsageKind.LINE);
      this.startPt = startPt;
      this.endPt = endPt;
      this.setStartPt(startPt);
      this.setEndPt(endPt);
   }

   @Override
   @AtalaInternal
   public com.ixleza.pdfdoc.midlevel.MarkupAnnotation makeFinalAnnot() {
      return new MLLineAnnot();
   }

   @Override
   protected void validateProperties(ProblemList list, PageRepairContext context) {
      super.validateProperties(list, context);
      // Only an exact zero leader length is flagged; for example an extension of 5 with a leader
      // length of 0 adds the problem, while an extension of 0 adds nothing whatever the leader
      // length is.
      if (this.getLeaderLineExtensionLength() > 0.0 && this.getLeaderLineLength() == 0.0) {
         list.add(new AnnotationPropertyProblem(this, strings[3], strings[2], PdfRepairConsequences.minor(strings[1]), context, new LeaderLineLengthFix(this)));
      }

   }

   @Override
   @AtalaInternal
   public void initializeFromMLAnnot(PdfGeneratedPage page, GlobalResources resources, PdfDocument document, PdfPage targetPage, com.ixleza.pdfdoc.midlevel.MarkupAnnotation annotation, ImportedObjectManager manager) {
      // The type check runs before the base class reads anything, so an annotation of the wrong
      // kind is turned away before any shared state is copied.
      this.throwOnIncorrectAnnotationType(annotation, MLLineAnnot.class);
      super.initializeFromMLAnnot(page, resources, document, targetPage, annotation, manager);
      MLLineAnnot lineAnnot = (MLLineAnnot)com.ixleza.internals.reflection.TypeCaster.as(annotation, MLLineAnnot.class);
      this.measure = lineAnnot.getMeasure();
      // L is read as x1, y1, x2, y2; each setter call reruns updateBounds, and the second one sees
      // both points.
      this.setStartPt(new PdfPoint(lineAnnot.getL()[0], lineAnnot.getL()[1]));
      this.setEndPt(new PdfPoint(lineAnnot.getL()[2], lineAnnot.getL()[3]));
      this.setUsage(LineUsageKind.fromMLAnnotIntent(lineAnnot.getIT()));
      // With no LE list in the source, both endings keep their current values, which are NONE for
      // a new instance.
      if (lineAnnot.getLE() != null) {
         // The array returned by getLineEnding is this object's own array, so assigning into it
         // changes the annotation directly.
         this.getLineEnding()[0] = PolygonAnnotation.lineEndingAt(lineAnnot.getLE(), 0);
         this.getLineEnding()[1] = PolygonAnnotation.lineEndingAt(lineAnnot.getLE(), 1);
      }

      this.setLeaderLineLength(lineAnnot.getLL());
      this.setLeaderLineExtensionLength(lineAnnot.getLLE());
      this.setLeaderLineOffset(lineAnnot.getLLO());
      this.setIsCaptioned(lineAnnot.getCap());
      this.setCaptionPositioning(CaptionPositionKind.fromMLCapPosition(lineAnnot.getCP()));
      // A CO entry is applied only when it holds exactly two numbers; otherwise captionOffset
      // keeps its earlier value.
      if (lineAnnot.getCO() != null && lineAnnot.getCO().length == 2) {
         this.setCaptionOffset(new PdfPoint(lineAnnot.getCO()[0], lineAnnot.getCO()[1]));
      }

   }

   @Override
   @AtalaInternal
   public void projectProperties(com.ixleza.pdfdoc.midlevel.MarkupAnnotation annotation, PdfPageRenderer renderer, com.ixleza.pdfdoc.generating.rendering.AnnotationRenderingContext context) {
      this.throwOnIncorrectAnnotationType(annotation, MLLineAnnot.class);
      super.projectProperties(annotation, renderer, context);
      MLLineAnnot lineAnnot = (MLLineAnnot)com.ixleza.internals.reflection.TypeCaster.as(annotation, MLLineAnnot.class);
      lineAnnot.setMeasure(this.measure);
      // A fresh four-element array is set every time, so each projection overwrites any earlier
      // coordinates.
      lineAnnot.setL(new double[4]);
      lineAnnot.getL()[0] = this.getStartPt().getX();
      lineAnnot.getL()[1] = this.getStartPt().getY();
      lineAnnot.getL()[2] = this.getEndPt().getX();
      lineAnnot.getL()[3] = this.getEndPt().getY();
      // The LE list is emptied first so that repeated projections leave exactly two styles, start
      // then end, rather than piling up entries.
      lineAnnot.getLE().clear();
      lineAnnot.getLE().add(this.getLineEnding()[0].toMLLineEndingStyle());
      lineAnnot.getLE().add(this.getLineEnding()[1].toMLLineEndingStyle());
      lineAnnot.setLL(this.getLeaderLineLength());
      lineAnnot.setLLE(this.getLeaderLineExtensionLength());
      lineAnnot.setLLO(this.getLeaderLineOffset());
      lineAnnot.setCap(this.getIsCaptioned());
      lineAnnot.setCP(this.getCaptionPositioning().toMLCapPosition());
      // The == test against PdfPoint.empty() compares references, so only that exact instance or
      // null leads to a null CO.
      lineAnnot.setCO(this.getCaptionOffset() != null && this.getCaptionOffset() != PdfPoint.empty() ? new double[]{this.getCaptionOffset().getX(), this.getCaptionOffset().getY()} : null);
   }

   private void updateBounds() {
      if (this.getStartPt() != null && this.getEndPt() != null) {
         // Example: start (10, 50) and end (30, 20) give the corner (10, 20), width 20 and height
         // 30; taking min and abs makes the result the same whichever point comes first.
         this.setBounds(new PdfBounds(Math.min(this.getStartPt().getX(), this.getEndPt().getX()), Math.min(this.getStartPt().getY(), this.getEndPt().getY()), Math.abs(this.getEndPt().getX() - this.getStartPt().getX()), Math.abs(this.getEndPt().getY() - this.getStartPt().getY())));
      }

   }

   public final LineUsageKind getUsage() {
      return this.getUsageValue();
   }

   public final void setUsage(LineUsageKind value) {
      this.setUsageValue(this.throwIfReadOnly(value));
   }

   private LineUsageKind getUsageValue() {
      return this.usage;
   }

   private void setUsageValue(LineUsageKind value) {
      this.usage = value;
   }

   public final PdfPoint getStartPt() {
      return this.startPt;
   }

   public final void setStartPt(PdfPoint value) {
      this.startPt = this.throwIfReadOnly(value);
      this.updateBounds();
   }

   public final PdfPoint getEndPt() {
      return this.endPt;
   }

   public final void setEndPt(PdfPoint value) {
      this.endPt = this.throwIfReadOnly(value);
      this.updateBounds();
   }

   /**
    * Callers get the live array rather than a copy, and changes made to it bypass the read-only
    * check the other setters apply.
    */
   public final LineEndingKind[] getLineEnding() {
      return this.lineEndings;
   }

   public final double getLeaderLineLength() {
      return this.getLeaderLineLengthValue();
   }

   /**
    * The value is boxed so it can pass through throwIfReadOnly, and whatever that returns is what
    * gets stored.
    */
   public final void setLeaderLineLength(double value) {
      this.setLeaderLineLengthValue(this.throwIfReadOnly(Double.valueOf(value)).doubleValue());
   }

   private double getLeaderLineLengthValue() {
      return this.leaderLineLength;
   }

   private void setLeaderLineLengthValue(double value) {
      this.leaderLineLength = value;
   }

   public final double getLeaderLineExtensionLength() {
      return this.leaderLineExtensionLength;
   }

   /**
    * The read-only check comes before the range check, and its return value is not used here,
    * unlike in the other setters.
    */
   public final void setLeaderLineExtensionLength(double value) {
      this.throwIfReadOnly(value);
      if (value < 0.0) {
         throw new IllegalArgumentException(strings[0]);
      } else {
         this.leaderLineExtensionLength = value;
      }
   }

   public final double getLeaderLineOffset() {
      return this.getLeaderLineOffsetValue();
   }

   public final void setLeaderLineOffset(double value) {
      this.setLeaderLineOffsetValue(this.throwIfReadOnly(Double.valueOf(value)).doubleValue());
   }

   private double getLeaderLineOffsetValue() {
      return this.leaderLineOffset;
   }

   private void setLeaderLineOffsetValue(double value) {
      this.leaderLineOffset = value;
   }

   public final boolean getIsCaptioned() {
      return this.getIsCaptionedValue();
   }

   public final void setIsCaptioned(boolean value) {
      this.setIsCaptionedValue(this.throwIfReadOnly(Boolean.valueOf(value)).booleanValue());
   }

   private boolean getIsCaptionedValue() {
      return this.isCaptioned;
   }

   private void setIsCaptionedValue(boolean value) {
      this.isCaptioned = value;
   }

   public final PdfPoint getCaptionOffset() {
      return this.getCaptionOffsetValue();
   }

   public final void setCaptionOffset(PdfPoint value) {
      this.setCaptionOffsetValue(this.throwIfReadOnly(value));
   }

   private PdfPoint getCaptionOffsetValue() {
      return this.captionOffset;
   }

   private void setCaptionOffsetValue(PdfPoint value) {
      this.captionOffset = value;
   }

   public final CaptionPositionKind getCaptionPositioning() {
      return this.getCaptionPositioningValue();
   }

   public final void setCaptionPositioning(CaptionPositionKind value) {
      this.setCaptionPositioningValue(this.throwIfReadOnly(value));
   }

   private CaptionPositionKind getCaptionPositioningValue() {
      return this.captionPositioning;
   }

   private void setCaptionPositioningValue(CaptionPositionKind value) {
      this.captionPositioning = value;
   }
}
