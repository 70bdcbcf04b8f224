package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.exporting.ExportResourceManager;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.rendering.AnnotationRenderingContext;
import com.ixleza.pdfdoc.generating.rendering.ResourcePageRenderer;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.FreeTextMarkupAnnotation;
import com.ixleza.pdfdoc.midlevel.MarkupAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

/**
 * A free text annotation whose intent is FREE_TEXT.
 */
public class TextBoxAnnotation extends BaseMarkupAnnotation {
    private final static String sentinel = decode("");
    
    private static final double DEFAULT_FONT_SIZE = 10;
    
    private PdfTextAppearance defaultTextAppearance;
    private AnnotationTextAlignment textAlignment = AnnotationTextAlignment.LEFT;
    private String defaultRichTextStyleString;
    private BorderEffect effect;
    private PdfBounds insetArea;

    private static final String[] texts = 
        new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
            };

    /**
     * Reverses the character masking applied to the string constants of this class.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ mask(i));
        }
        return new String(chars).intern();
    }

    private static int mask(int index) {
        switch (index % 5) {
            case 0:
                return 78;
            case 1:
                return 115;
            case 2:
                return 58;
            case 3:
                return 66;
            default:
                return 63;
        }
    }
    
    /**
     * Constructs a new free text annotation with no bounds and no contents.
     */
    public TextBoxAnnotation() {
        setIntent(AnnotationIntent.FREE_TEXT);
    }

    /**
     * Constructs a new free text annotation with the given bounds and no contents.
     * @param bounds the annotation bounds
     */
    public TextBoxAnnotation(PdfBounds bounds) {
        this(bounds, null);
    }
    
    /**
     * Constructs a new free text annotation with the given bounds and contents.
     * @param bounds the annotation bounds
     * @param contents the annotation contents
     */
    public TextBoxAnnotation(PdfBounds bounds, String contents) {
        this();
        setBounds(bounds);
        setContents(contents);
        
        // Assign a default appearance so that validation does not report a missing one.
        setDefaultTextAppearance(new PdfTextAppearance(texts[0], DEFAULT_FONT_SIZE));        
    }    
    
    @Override
    @AtalaInternal
    public MarkupAnnotation makeFinalAnnot()
    {
        return new FreeTextMarkupAnnotation();
    }

    /**
     * Validates the properties of the annotation.
     */
    @Override
    protected void validateProperties(ProblemList problems, PageRepairContext context) {
        super.validateProperties(problems, context);
        
        if (getInsetArea() != null) {
            if (!getBounds().contains(getInsetArea())) {
                problems.add(
                        new AnnotationPropertyProblem(
                                // Annotation
                                this,
                                // Summary
                                texts[8],
                                // Details
                                texts[10],
                                // Consequences
                                PdfRepairConsequences.minor(texts[4]),
                                // Context
                                context,
                                // Repair action
                                new TextBoxInsetAreaRepair(this)));
            }
        }
        
        if (getDefaultTextAppearance() == null) {
            problems.add(
                    new AnnotationPropertyProblem(
                            // Annotation
                            this,
                            // Summary                            
                            texts[7],
                            // Detail
                            texts[6],
                            // Consequence
                            PdfRepairConsequences.minor(texts[3]),
                            // Context
                            context,
                            // Repair action
                            new TextBoxAppearanceRepair(this)));
        } else {
            if (getDefaultTextAppearance().getFontName() == null) {
                problems.add(
                        new AnnotationPropertyProblem(
                                // Annotation
                                this,
                                // Summary
                                texts[12],
                                // Detail
                                texts[9],
                                // Consequence
                                PdfRepairConsequences.minor(texts[5]),
                                // Context
                                context,
                                // Repair action
                                new TextBoxAppearanceRepair(this)));   
            }
            
            if (getDefaultTextAppearance().getFontSize() <= 0) {
                problems.add(
                        new AnnotationPropertyProblem(
                                // Annotation
                                this,
                                // Summary
                                texts[1],
                                // Detail
                                texts[2],
                                // Consequence
                                PdfRepairConsequences.minor(texts[11]),
                                // Context
                                context,
                                // Repair action
                                new TextBoxAppearanceRepair(this)));
            }
        }
    }

    @Override
    @AtalaInternal
    public void initializeFromMLAnnot(PdfGeneratedPage page, GlobalResources globalResources, PdfDocument document,
            PdfPage documentPage, MarkupAnnotation rawAnnot, ImportedObjectManager objMap) {
        throwOnIncorrectAnnotationType(rawAnnot, FreeTextMarkupAnnotation.class);
        super.initializeFromMLAnnot(page, globalResources, document, documentPage, rawAnnot, objMap);
        FreeTextMarkupAnnotation annot = (FreeTextMarkupAnnotation) TypeCaster.as(rawAnnot, FreeTextMarkupAnnotation.class);
        setTextAlignment(AnnotationTextAlignment.fromMLAnnotationQuadding(annot.getQ()));
        setDefaultTextAppearance(PdfForm.dAStringToAPdfTextAppearance(document, page.getImportResourceInfo(), annot.getDA()));
        setDefaultRichTextStyleString(annot.getDS());
        setEffect(BorderEffect.fromMLBorderEffect(annot.getBE()));
        if (annot.getRD() != null && annot.getRD().length == 4) {
            setInsetArea(new PdfBounds(getBounds().getLeft() + annot.getRD()[0], getBounds().getBottom() + annot.getRD()[3],
                    getBounds().getWidth() - (annot.getRD()[2] + annot.getRD()[0]),
                    getBounds().getHeight() - (annot.getRD()[3] + annot.getRD()[1])));
        }
    }

    @Override
    @AtalaInternal
    public void projectProperties(MarkupAnnotation rawAnnot, PdfPageRenderer renderer, AnnotationRenderingContext projectionContext) {
        throwOnIncorrectAnnotationType(rawAnnot, FreeTextMarkupAnnotation.class);
        super.projectProperties(rawAnnot, renderer, projectionContext);
        FreeTextMarkupAnnotation annot = (FreeTextMarkupAnnotation) TypeCaster.as(rawAnnot, FreeTextMarkupAnnotation.class);
        annot.setQ(getTextAlignment().toMLAnnotationQuadding());
        ResourcePageRenderer resourceRenderer = (ResourcePageRenderer) TypeCaster.as(renderer, ResourcePageRenderer.class);
        if (resourceRenderer != null) {
            PdfPage page = projectionContext.getProxy().getPage();
            if (page != null) {
                annot.setDA(appearanceToDAString(resourceRenderer, page, getDefaultTextAppearance(), projectionContext.getPageImportResourceInfo()));
            }
        }
        if (getEffect() != null) annot.setBE(getEffect().toMLBorderEffect());
        if (getInsetArea() != null && !getInsetArea().isEmpty()) {
            annot.setRD(
                    new double[] {
                            getInsetArea().getLeft() - getBounds().getLeft(),
                            getBounds().getTop() - getInsetArea().getTop(),
                            getBounds().getRight() - getInsetArea().getRight(),
                            getInsetArea().getBottom() - getBounds().getBottom()});
        }
    }
    
    @AtalaInternal
    static String appearanceToDAString(ResourcePageRenderer resourceRenderer, PdfPage page, 
            PdfTextAppearance appearance, ImportResourceInfo pageImportResourceInfo) {
        if (appearance == null) return null;
        ExportResourceManager resourceManager = new ExportResourceManager(
                resourceRenderer.getContext(), 
                page.getResources(), 
                pageImportResourceInfo);
        String name = resourceManager.aggregateFont(
                resourceRenderer.getLocalResources(), 
                resourceRenderer.getGlobalResources(),
                appearance.getFontName());
        return appearance.toDAString("" + name);
    }
    

    /**
     * The default text appearance provides the default style that will be used to 
     * show the text of this text box annotation.
     */
    public final PdfTextAppearance getDefaultTextAppearance() {return readDefaultTextAppearance();}
    
    /**
     * The default text appearance provides the default style that will be used to 
     * show the text of this text box annotation.
     */
    public final void setDefaultTextAppearance(PdfTextAppearance value) {writeDefaultTextAppearance(throwIfReadOnly(value));}

    private PdfTextAppearance readDefaultTextAppearance() {return defaultTextAppearance;}   
    private void writeDefaultTextAppearance(final PdfTextAppearance value) {defaultTextAppearance = value;}
        
    /**
     * The type of text alignment which should be used to position the text within
     * the annotation.
     */
    public final AnnotationTextAlignment getTextAlignment() {return readTextAlignment();}

    /**
     * The type of text alignment which should be used to position the text within
     * the annotation.
     */
    public final void setTextAlignment(AnnotationTextAlignment value) {writeTextAlignment(throwIfReadOnly(value));}
    
    private final AnnotationTextAlignment readTextAlignment() {return textAlignment;}
    private void writeTextAlignment(final AnnotationTextAlignment value) {textAlignment = value;}
    
    public final String getDefaultRichTextStyleString() {return readDefaultRichTextStyleString();}
    public final void setDefaultRichTextStyleString(final String value) {writeDefaultRichTextStyleString(throwIfReadOnly(value));}
    private String readDefaultRichTextStyleString() {return defaultRichTextStyleString;}
    private void writeDefaultRichTextStyleString(String value) {this.defaultRichTextStyleString = value;}
        
    /**
     * A set of visual effects that can be used to display the Bounds of this
     * annotation.
     */
    public final BorderEffect getEffect() {return readEffect();}
    
    /**
     * A set of visual effects that can be used to display the Bounds of this
     * annotation.
     */
    public final void setEffect(BorderEffect effect) {writeEffect(throwIfReadOnly(effect));}
    
    private BorderEffect readEffect() {return effect;}
    private void writeEffect(BorderEffect effect) {this.effect = effect;}
    
    /**
     * The area within the annotation's Bounds where its interior is displayed.
     */
    public final PdfBounds getInsetArea() {return readInsetArea();}
    
    /**
     * The area within the annotation's Bounds where its interior is displayed.
     */
    public final void setInsetArea(PdfBounds value) {writeInsetArea(throwIfReadOnly(value));}
    
    private final PdfBounds readInsetArea() {return insetArea;}
    private void writeInsetArea(final PdfBounds value) {insetArea = value;}
}
