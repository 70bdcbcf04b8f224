/*
 * Models a PDF choice form field, shown either as a list box or as a pop-up (combo) box, and turns
 * it into a choice field annotation or rebuilds it from one. The field holds an ordered list of
 * choices, a list of selected indices into it, and the index of the first visible choice, which is
 * written as TI. When automatic appearance is on, projectProperties draws a list or combo
 * appearance into a shared template and stores its key as the normal appearance, then writes TI,
 * Opt, V and I. initializeFromMLAnnot works in reverse: it derives the widget kind from the field
 * flags and reads the options before the selection, because the selection is matched against them.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.color.PdfRgbColor;
import com.ixleza.pdfdoc.generating.forms.ChoiceFormField;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.GenericFormField;
import com.ixleza.pdfdoc.generating.rendering.AnnotationRenderingContext;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontResource;
import com.ixleza.pdfdoc.generating.shapes.GRestore;
import com.ixleza.pdfdoc.generating.shapes.GSave;
import com.ixleza.pdfdoc.generating.shapes.PdfMarkedContent;
import com.ixleza.pdfdoc.generating.shapes.PdfRectangle;
import com.ixleza.pdfdoc.generating.shapes.PdfTextLine;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.internals.KidsList;
import com.ixleza.pdfdoc.midlevel.ChoiceFieldAnnot;
import com.ixleza.pdfdoc.midlevel.FieldFlag;
import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.pdfdoc.midlevel.MarkupAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.products.AtalaInternal;
import com.ixleza.shared.IterableHelper;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ProblemList;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChoiceWidgetAnnotation extends BaseWidgetAnnotation {
    /**
     * Ordered choices. Their positions are the indices used by currentSelection and
     * firstVisibleChoice, so reordering them changes what is selected.
     */
    private ArrayList<ChoicePair> choices = new ArrayList<ChoicePair>();
    /**
     * Index into choices of the first visible entry, written to and read from TI. It is not kept
     * in range when choices change; validateProperties reports it instead.
     */
    private int firstVisibleChoice;
    /**
     * Indices into choices, in selection order. More than one entry is valid only when
     * multi-select is allowed.
     */
    private ArrayList<Integer> currentSelection = new ArrayList<Integer>();
    /**
     * The default kind is LIST_BOX. The constructors also call setWidgetKind so the COMBO and EDIT
     * flags match.
     */
    private ChoiceWidgetKind widgetKind = ChoiceWidgetKind.LIST_BOX;
    /**
     * When true, projectProperties draws an appearance stream from the choices instead of relying
     * only on a supplied one.
     */
    private boolean autoGenerateBasicAppearance;

    public ChoiceWidgetAnnotation() {
        this(ChoiceWidgetKind.LIST_BOX, null);
    }

    public ChoiceWidgetAnnotation(ChoiceWidgetKind widgetKind) {
        this(widgetKind, null);
    }

    public ChoiceWidgetAnnotation(ChoiceWidgetKind widgetKind, String fieldName) {
        // Default placement is a 72 by 72 box at the page origin, with no choices.
        this(widgetKind, fieldName, new PdfBounds(0, 0, 72, 72), new ArrayList<ChoicePair>());
    }

    public ChoiceWidgetAnnotation(ChoiceWidgetKind widgetKind, String fieldName, PdfBounds bounds, String... choices) {
        // Each string becomes a choice through the string-to-pair converter.
        this(widgetKind, fieldName, bounds, toChoicePairs(Arrays.asList(choices)));
    }

    public ChoiceWidgetAnnotation(ChoiceWidgetKind widgetKind, String fieldName, PdfBounds bounds, Iterable<ChoicePair> choices) {
        // New widgets draw their own appearance by default. setWidgetKind also sets the COMBO and
        // EDIT flags for the chosen kind.
        this.setAutoGenerateBasicAppearance(true);
        this.setWidgetKind(widgetKind);
        this.setBounds(bounds);
        this.setFieldName(fieldName);

        for (ChoicePair choice : choices) {
            this.getChoices().add(choice);
        }
    }

    @Override
    protected void validateProperties(ProblemList problems, PageRepairContext context) {
        // Three checks are made, each with a fix object: more than one selection without
        // multi-select, any selected index out of range, and a first visible index out of range.
        if (!getAllowMultiSelect() && getCurrentSelection().size() > 1) {
            problems.add(new Problem(this, decodedStrings[7], decodedStrings[4], PdfRepairConsequences.minor(decodedStrings[11]), context, new MultiSelectFix(this)));
        }

        for (Integer index : getCurrentSelection()) {
            if (!isValidChoiceIndex(index)) {
                problems.add(new Problem(this, decodedStrings[5], decodedStrings[3], PdfRepairConsequences.serious(decodedStrings[9]), context, new SelectionOutOfRangeFix(this)));
                // Stops at the first bad index, so only one out-of-range problem is reported
                // however many indices fail.
                break;
            }
        }

        // Because the range check needs at least one choice, a widget with no choices reports this
        // problem even for the default index 0.
        if (!isValidChoiceIndex(this.getFirstVisibleChoice())) {
            problems.add(new Problem(this, decodedStrings[8], decodedStrings[6], PdfRepairConsequences.minor(decodedStrings[10]), context, new FirstVisibleChoiceFix(this)));
        }

        super.validateProperties(problems, context);
    }

    private boolean isValidChoiceIndex(int index) {
        // Half-open range over the current choices. With 3 choices, 0 to 2 pass and 3 or -1 fail.
        return index >= 0 && index < getChoices().size();
    }

    private static Iterable<ChoicePair> toChoicePairs(Iterable<String> choices) {
        return IterableHelper.convert(new StringToChoicePairConverter(), choices);
    }

    @Override
    @AtalaInternal
    public FieldType getFieldType() {
        return FieldType.CH;
    }

    @Override
    @AtalaInternal
    public MarkupAnnotation makeFinalAnnot() {
        return new ChoiceFieldAnnot();
    }

    @Override
    @AtalaInternal
    public void projectProperties(MarkupAnnotation markupAnnot, PdfPageRenderer pageRenderer, AnnotationRenderingContext renderContext) {
        // Fails early if the target is not a choice field annotation, because the cast further
        // down depends on it.
        throwOnIncorrectAnnotationType(markupAnnot, ChoiceFieldAnnot.class);

        String appearanceStreamKey = null;

        if (this.getAutoGenerateBasicAppearance()) {
            // With no border style the thickness falls back to 1.
            double borderThickness = getBorderStyle() != null ? getBorderStyle().getWidth() : 1;
            PdfTextAppearance textAppearance = getDefaultTextAppearance();

            // Without a default text appearance, a fallback is used: the font name from the table,
            // size 12, filled with gray 0 (black).
            if (textAppearance == null) {
                textAppearance = new PdfTextAppearance();
                textAppearance.setFontName(decodedStrings[12]);
                textAppearance.setFontSize(12);
                textAppearance.setFillColor(PdfColorFactory.fromGray(0));
            }

            if (getWidgetKind() == ChoiceWidgetKind.LIST_BOX) {
                // Border colour defaults to black (gray 0) and background to white (gray 1). Since
                // neither argument is ever null here, the drawing methods always build a template.
                appearanceStreamKey = createListAppearance(pageRenderer.getGlobalResources(), this.getBounds(), textAppearance, borderThickness, this.getBorderColor() != null ? this.getBorderColor() : PdfColorFactory.fromGray(0), this.getBackgroundColor() != null ? this.getBackgroundColor() : PdfColorFactory.fromGray(1), this.getChoices(), this.getCurrentSelection());
            } else {
                // A combo box shows a single entry: the first selected index, or choice 0 when
                // nothing is selected.
                appearanceStreamKey = createComboAppearance(pageRenderer.getGlobalResources(), this.getBounds(), textAppearance, borderThickness, this.getBorderColor() != null ? this.getBorderColor() : PdfColorFactory.fromGray(0), this.getBackgroundColor() != null ? this.getBackgroundColor() : PdfColorFactory.fromGray(1), this.getChoices(), this.getCurrentSelection().size() == 0 ? 0 : this.getCurrentSelection().get(0));
            }
        }

        // A null key means no appearance was drawn, either because automatic appearance is off or
        // because a combo has no choices. Any existing appearance is then left alone.
        if (appearanceStreamKey != null) {
            if (this.getAppearance() == null) {
                this.setAppearance(new AppearanceSet());
            }

            // The key is stored before the base class projects its properties, so the base
            // projection runs with the new normal appearance already in place.
            this.getAppearance().getNormal().put("", appearanceStreamKey);
        }

        super.projectProperties(markupAnnot, pageRenderer, renderContext);

        ChoiceFieldAnnot finalAnnot = (ChoiceFieldAnnot) TypeCaster.as(markupAnnot, ChoiceFieldAnnot.class);
        finalAnnot.setTI(this.getFirstVisibleChoice());

        // Opt is written only when there are choices.
        if (this.getChoices().size() != 0) {
            writeOptions(finalAnnot);
        }

        if (this.getCurrentSelection().size() > 0) {
            finalAnnot.setV(new KidsList());

            // V receives display names in selection order. Every selected index must be within
            // choices, which validateProperties checks.
            for (int i : this.getCurrentSelection()) {
                finalAnnot.getV().add(this.getChoices().get(i).getDisplayName());
            }

            // I, the index array, is written only for multiple selections. A single selection is
            // carried by V alone.
            if (this.getCurrentSelection().size() > 1) {
                finalAnnot.setI(new int[this.getCurrentSelection().size()]);

                for (int i = 0; i < this.getCurrentSelection().size(); i++) {
                    finalAnnot.getI()[i] = this.getCurrentSelection().get(i);
                }
            }
        }
    }

    private String createComboAppearance(GlobalResources resources, PdfBounds widgetBounds, PdfTextAppearance textAppearance, double borderThickness, PdfColor borderColor, PdfColor backColor, List<ChoicePair> choices, int currentSelection) {
        // A combo with no choices gets no appearance, so the caller leaves the appearance set
        // untouched.
        if (choices.size() == 0) {
            return null;
        } else {
            PdfFontResource font = resources.getFonts().get(textAppearance.getFontName());
            double lineSpacing = (font.getMetrics().getLineSpacing(textAppearance.getFontSize()));
            // Font metrics are in thousandths of the font size. Negating the descent lifts the
            // baseline above the bottom: a descent of -200 at size 12 gives 2.4.
            double descenderOffset = (-(font.getMetrics().getDescent() * textAppearance.getFontSize()) / 1000);

            PdfBounds templateBounds = new PdfBounds(0, 0, widgetBounds.getWidth(), widgetBounds.getHeight());

            final DrawingTemplate template = new DrawingTemplate(templateBounds);

            // Drawing order is background, then a marked-content group holding the clip, a
            // graphics save, the text and the matching restore, so the clip stays inside the
            // group.
            if (borderColor != null || backColor != null) {
                PdfRectangle background = new PdfRectangle(templateBounds, backColor);
                template.getDrawingList().add(background);

                PdfMarkedContent mc = new PdfMarkedContent(decodedStrings[2]);
                template.getDrawingList().add(mc);

                // Text area is inset 2 units left and right and 1 unit top and bottom. A 100 by 20
                // widget gives a clip from x 2 to 98 and from y 1 to 19.
                PdfBounds clip = new PdfBounds(+templateBounds.getLeft() + 2, templateBounds.getBottom() + 1, templateBounds.getWidth() - 4, templateBounds.getHeight() - 2);
                PdfRectangle clipRect = new PdfRectangle(clip, borderColor);
                clipRect.setClip(true);
                mc.getDrawingList().add(clipRect);
                mc.getDrawingList().add(new GSave());

                // An index past the end is clamped to the last choice. Negative indices are not
                // adjusted.
                int index = currentSelection >= choices.size() ? choices.size() - 1 : currentSelection;

                // Shows the display name, falling back to the export name.
                String s = choices.get(index).getDisplayName() != null ? choices.get(index).getDisplayName() : choices.get(index).getExportName();
                // Centres one line vertically in the clip. With clip height 18 and line spacing 14
                // the baseline sits at 2 plus the descender offset.
                double textOffset = ((clip.getHeight() - lineSpacing) / 2) + descenderOffset;

                PdfTextLine text = new PdfTextLine(textAppearance.getFontName(), textAppearance.getFontSize(), s, new PdfPoint(2, textOffset));

                mc.getDrawingList().add(text);
                mc.getDrawingList().add(new GRestore());
            } else {
                return null;
            }

            // Registers the template with the shared resources and returns the key later stored as
            // the normal appearance.
            return resources.getTemplates().add(template);
        }
    }

    private double choiceTop(PdfBounds widgetBounds, int count, double lineSpacing) {
        // Returns the bottom edge of row count, with rows stacked down from one unit below the
        // top. For height 72 and spacing 14, row 0 gives 72 - 1 - 14 = 57, so it spans 57 to 71,
        // and row 1 gives 43.
        return widgetBounds.getTop() - 1 - ((count + 1) * lineSpacing);
    }

    private String createListAppearance(GlobalResources resources, PdfBounds widgetBounds, PdfTextAppearance textAppearance, double borderThickness, PdfColor borderColor, PdfColor backColor, List<ChoicePair> choices, List<Integer> currentSelection) {
        PdfFontResource font = resources.getFonts().get(textAppearance.getFontName());
        double lineSpacing = (font.getMetrics().getLineSpacing(textAppearance.getFontSize()));
        double descenderOffset = (-(font.getMetrics().getDescent() * textAppearance.getFontSize()) / 1000);

        PdfBounds templateBounds = new PdfBounds(0, 0, widgetBounds.getWidth(), widgetBounds.getHeight());

        final DrawingTemplate template = new DrawingTemplate(templateBounds);

        if (borderColor != null || backColor != null) {
            PdfRectangle background = new PdfRectangle(templateBounds, backColor);
            template.getDrawingList().add(background);

            PdfMarkedContent mc = new PdfMarkedContent(decodedStrings[0]);
            template.getDrawingList().add(mc);

            // List text area is inset 1 unit on every side, matching the highlight rectangles,
            // which start at x 1.
            PdfBounds innerRect = new PdfBounds(templateBounds.getLeft() + 1, templateBounds.getBottom() + 1, templateBounds.getWidth() - 2, templateBounds.getHeight() - 2);
            PdfRectangle clipRect = new PdfRectangle(innerRect, borderColor);
            clipRect.setClip(true);
            mc.getDrawingList().add(clipRect);
            mc.getDrawingList().add(new GSave());

            if (currentSelection != null) {
                // Highlights are added before any text so the names are drawn over the coloured
                // rows.
                PdfRgbColor selectedColor = PdfColorFactory.fromRgb(0.6, 0.75866, 0.854904);

                for (Integer index : currentSelection) {
                    double top = choiceTop(templateBounds, index, lineSpacing);
                    // The highlight uses row index times spacing, not firstVisibleChoice, so rows
                    // are placed from choice 0 even when TI is set.
                    PdfBounds selectedRect = new PdfBounds(1, top, innerRect.getWidth() - 1, lineSpacing);
                    PdfRectangle selectedRectangle = new PdfRectangle(selectedRect, selectedColor);
                    mc.getDrawingList().add(selectedRectangle);
                }
            }

            for (int i = 0; i < choices.size(); i++) {
                ChoicePair choice = choices.get(i);
                double top = choiceTop(templateBounds, i, lineSpacing);
                // The baseline is the row's bottom edge raised by the descender offset.
                double textOffset = (top + descenderOffset);

                PdfTextLine text = new PdfTextLine(textAppearance.getFontName(), textAppearance.getFontSize(), choice.getDisplayName() != null ? choice.getDisplayName() : choice.getExportName(), new PdfPoint(2, textOffset));

                mc.getDrawingList().add(text);
            }

            mc.getDrawingList().add(new GRestore());
        } else {
            return null;
        }

        return resources.getTemplates().add(template);
    }

    private void writeOptions(ChoiceFieldAnnot finalAnnot) {
        // Appends to any Opt already present rather than replacing it.
        if (finalAnnot.getOpt() == null) {
            finalAnnot.setOpt(new KidsList());
        }

        for (ChoicePair choice : this.getChoices()) {
            // Each choice supplies its own PDF form for the options array.
            finalAnnot.getOpt().add(choice.toPdfRepresentation());
        }
    }

    @Override
    @AtalaInternal
    public void initializeFromMLAnnot(PdfGeneratedPage page, GlobalResources newResources, PdfDocument sourceDocument, PdfPage sourcePage, MarkupAnnotation sourceAnnotation, ImportedObjectManager importedObjects) {
        // Rejects source annotations that are not choice fields before anything is copied.
        throwOnIncorrectAnnotationType(sourceAnnotation, ChoiceFieldAnnot.class);

        // The base class runs first so the field flags are loaded before the widget kind is
        // derived from them.
        super.initializeFromMLAnnot(page, newResources, sourceDocument, sourcePage, sourceAnnotation, importedObjects);

        ChoiceFieldAnnot mlAnnot = (ChoiceFieldAnnot) TypeCaster.as(sourceAnnotation, ChoiceFieldAnnot.class);

        // COMBO with EDIT maps to a pop-up with text, COMBO alone to a pop-up, and no COMBO to a
        // list box. setWidgetKind then writes the flags back to match.
        if (this.isFieldFlagSet(FieldFlag.COMBO)) {
            this.setWidgetKind(this.isFieldFlagSet(FieldFlag.EDIT) ? ChoiceWidgetKind.POPUP_SELECTION_WITH_TEXT : ChoiceWidgetKind.POPUP_SELECTION);
        } else {
            this.setWidgetKind(ChoiceWidgetKind.LIST_BOX);
        }

        this.setFirstVisibleChoice(mlAnnot.getTI());

        // Options are read before the selection because restoreSelection resolves V entries
        // against the loaded choices.
        readOptions(mlAnnot.getOpt());
        restoreSelection(mlAnnot.getV(), mlAnnot.getI());
    }

    private void restoreSelection(KidsList values, int[] indices) {
        if (valuesMatchIndices(values, indices)) {
            for (int j : indices) {
                getCurrentSelection().add(j);
            }
        } else if (values != null) {
            // Each V entry is either a plain display name or an array whose element 1 is the
            // display name. Entries that match no choice are dropped, so V = ["B"] with choices A,
            // B gives selection [1].
            for (Object o : values) {
                int index = -1;
                String choiceDisplayName = (String) TypeCaster.as(o, String.class);
                if (choiceDisplayName != null) {
                    index = indexOfDisplayName(choiceDisplayName);
                } else if (o.getClass().isArray()) {
                    String displayName = (String) TypeCaster.as(Array.get(o, 1), String.class);
                    if (displayName != null) {
                        index = indexOfDisplayName(displayName);
                    }
                }
                if (index >= 0) {
                    getCurrentSelection().add(index);
                }
            }
        }
    }

    /**
     * Linear search that returns the first choice whose display name matches, so a duplicate name
     * always resolves to the earliest index, or -1 when none match.
     */
    private int indexOfDisplayName(String name) {
        for (int i = 0; i < getChoices().size(); i++) {
            if (getChoices().get(i).getDisplayName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private boolean valuesMatchIndices(KidsList values, int[] indices) {
        // Missing arrays or differing lengths mean the indices cannot be used.
        if (indices == null || values == null || indices.length != values.size()) {
            return false;
        }

        for (int j = 0; j < indices.length; j++) {
            // Each index must be in range, and the display name of its choice must equal the V
            // entry at the same position.
            if (indices[j] < 0 || indices[j] >= getChoices().size() || !getChoices().get(indices[j]).getDisplayName().equals(values.get(j))) {
                return false;
            }
        }

        return true;
    }

    /**
     * A missing Opt leaves the choices unchanged.
     */
    private void readOptions(KidsList kidsList) {
        if (kidsList == null) {
            return;
        }

        for (Object o : kidsList) {
            // A plain string entry is both display and export name of a new choice.
            String display = (String) TypeCaster.as(o, String.class);
            if (display != null) {
                getChoices().add(new ChoicePair(display));
                continue;
            }
            // Array entries hold the export name at element 0 and the display name at element 1.
            // Entries without a readable display name are skipped.
            if (o.getClass().isArray()) {
                String export = (String) TypeCaster.as(Array.get(o, 0), String.class);
                display = (String) TypeCaster.as(Array.get(o, 1), String.class);
                if (display != null) {
                    getChoices().add(new ChoicePair(display, export));
                }
            }
            // A nested list in the same export-then-display order is also accepted.
            KidsList kidArray = (KidsList) TypeCaster.as(o, KidsList.class);
            if (kidArray != null) {
                String export = (String) TypeCaster.as(kidArray.get(0), String.class);
                display = (String) TypeCaster.as(kidArray.get(1), String.class);
                if (display != null) {
                    getChoices().add(new ChoicePair(display, export));
                }
            }
        }
    }

    public final int getFirstVisibleChoice() {
        return this.readFirstVisibleChoice();
    }

    public final void setFirstVisibleChoice(int value) {
        // The value goes through throwIfReadOnly before it is stored.
        this.storeFirstVisibleChoice(this.throwIfReadOnly(value));
    }

    private int readFirstVisibleChoice() {
        return this.firstVisibleChoice;
    }

    private void storeFirstVisibleChoice(int value) {
        this.firstVisibleChoice = value;
    }

    /**
     * Returns the live list, so callers, including restoreSelection, change the selection by
     * editing it directly.
     */
    public final List<Integer> getCurrentSelection() {
        return this.currentSelection;
    }

    public final boolean getAllowMultiSelect() {
        // Multi-select is stored only as the MULTISELECT field flag, not in a field of this class.
        return this.isFieldFlagSet(FieldFlag.MULTISELECT);
    }

    public final void setAllowMultiSelect(boolean value) {
        this.setFieldFlag(FieldFlag.MULTISELECT, value);
        this.throwIfReadOnly(value);
    }

    public final List<ChoicePair> getChoices() {
        return this.choices;
    }

    @Override
    public String getValueAsString() {
        StringBuilder result = new StringBuilder();

        // Builds the value from each selected choice's export name, falling back to the display
        // name.
        for (int i = 0; i < getCurrentSelection().size(); i++) {
            if (i > 0) {
                result.append("");
            }
            // Indexes choices directly, so every selected index must be in range.
            ChoicePair choicePair = this.getChoices().get(this.getCurrentSelection().get(i));
            String exportName = choicePair.getExportName() != null ? choicePair.getExportName() : choicePair.getDisplayName();
            if (exportName != null) {
                exportName = exportName.replace("", decodedStrings[1]);
            }
            result.append(exportName);
        }

        return result.toString();
    }

    @Override
    public String getDefaultValueAsString() {
        // No default value is kept for this field type.
        return null;
    }

    public final ChoiceWidgetKind getWidgetKind() {
        return this.widgetKind;
    }

    public final void setWidgetKind(ChoiceWidgetKind value) {
        this.throwIfReadOnly(value);
        this.widgetKind = value;
        // Keeps the flags consistent with the kind: LIST_BOX clears COMBO and EDIT,
        // POPUP_SELECTION sets only COMBO, and POPUP_SELECTION_WITH_TEXT sets both.
        switch (this.widgetKind) {
            case LIST_BOX:
                this.setFieldFlag(FieldFlag.COMBO, false);
                this.setFieldFlag(FieldFlag.EDIT, false);
                break;
            case POPUP_SELECTION:
                this.setFieldFlag(FieldFlag.COMBO, true);
                this.setFieldFlag(FieldFlag.EDIT, false);
                break;
            case POPUP_SELECTION_WITH_TEXT:
                this.setFieldFlag(FieldFlag.COMBO, true);
                this.setFieldFlag(FieldFlag.EDIT, true);
                break;
            default:
                break;
        }
    }

    public final boolean getAutoGenerateBasicAppearance() {
        return autoGenerateBasicAppearance;
    }

    public final void setAutoGenerateBasicAppearance(boolean value) {
        this.autoGenerateBasicAppearance = value;
    }

    @Override
    public boolean isValidChildOf(FormElement parentElement) {
        // Only generic or choice form fields are accepted as parents.
        return (parentElement instanceof GenericFormField) || (parentElement instanceof ChoiceFormField);
    }

    private static final String decodedStrings[];

    // Decodes the obfuscated string table: each character is XOR-ed with a five-value key cycled by position.
    static {
        // The table has 13 entries, one for each index 0 to 12 used in this class.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decodedTemp = new String[13];

        for (int idx = 0; idx < encoded.length; idx++) {
            char[] chars = encoded[idx].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask2;
                switch (i % 5) {
                    case 0:
                        mask2 = 94;
                        break;
                    case 1:
                        mask2 = 116;
                        break;
                    case 2:
                        mask2 = 29;
                        break;
                    case 3:
                        mask2 = 102;
                        break;
                    default:
                        mask2 = 1;
                        break;
                }

                chars[i] = (char) (chars[i] ^ mask2);
            }

            // Each entry is interned so that equal strings share a single instance.
            decodedTemp[idx] = new String(chars).intern();
        }

        // The array is assigned only after all 13 entries are filled.
        decodedStrings = decodedTemp;
    }

    static boolean isChoiceIndexOf(ChoiceWidgetAnnotation parent, int value) {
        // Lets other code in the package check an index against a given widget's current choices,
        // using the same range rule as validation.
        return parent.isValidChoiceIndex(value);
    }
}
