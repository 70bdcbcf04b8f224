/*
 * Decides, for each problem found in a PDF document, whether it is tolerated and whether it should
 * be repaired, based on the caller's RepairOptions. Both public methods first let a user-supplied
 * selector answer, and only its DEFAULT result falls through to the built-in rules.
 * isProblemAllowable dispatches on the problem's type to per-kind handlers that map problem names
 * to individual option flags. repairClassifier instead compares the problem's repair severity with
 * the allowed maximum. Problem names are matched against decoded constants held in a static array.
 */
package com.ixleza.pdfdoc.midlevel.repair;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.ArrayProblem;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PropertyProblem;
import com.ixleza.pdfdoc.midlevel.PropertyValueProblem;
import com.ixleza.pdfdoc.midlevel.StructureProblem;
import com.ixleza.pdfdoc.repair.ArrayRepairOptions;
import com.ixleza.pdfdoc.repair.ProblemAction;
import com.ixleza.pdfdoc.repair.PropertyRepairOptions;
import com.ixleza.pdfdoc.repair.RepairAction;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.pdfdoc.repair.StructureRepairOptions;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;

@AtalaInternal
public class RepairProblemPolicy {
    
    /**
     * Decoded once at class load: entries 0 and 4 are exception texts, entry 6 is a class-name
     * fragment, and the others are compared with problem names.
     */
    private static final String[] messages = new String[10];
    static {
        String[] myM = messages;
        myM[0] = decode("");
        myM[1] = decode("");
        myM[2] = decode("");
        myM[3] = decode("");
        myM[4] = decode("");
        myM[5] = decode("");
        myM[6] = decode("");
        myM[7] = decode("");
        myM[8] = decode("");
        myM[9] = decode("");
    }

    // string constants are stored XOR-encoded with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Without options every problem is rejected. A selector's non-DEFAULT answer wins outright;
     * otherwise the type checks run in this order, so a problem matching several types is handled
     * by the first match, and anything left unmatched is rejected.
     */
    public static ProblemAction isProblemAllowable(PdfDocument doc, RepairOptions repairOptions, Object source, BaseProblem problem) {
        if (repairOptions == null)
            return ProblemAction.REJECT;

        ProblemAction action = repairOptions.getProblemSelector() != null 
                                                ? repairOptions.getProblemSelector().select(source, problem) 
                                                : ProblemAction.DEFAULT;
        if (action != ProblemAction.DEFAULT)
            return action;
        
        // TypeCaster.as is used as a checked cast here; a null result is taken to mean the problem
        // is not of that type, and the next check is tried.
        PropertyProblem propertyProblem = (PropertyProblem)TypeCaster.as(problem, PropertyProblem.class);
        if (propertyProblem != null) {
            return propertyProblemAction(doc, repairOptions.getPropertyOptions(), source, propertyProblem);
        }
        
        PropertyValueProblem propertyValueProblem = (PropertyValueProblem)TypeCaster.as(problem, PropertyValueProblem.class);
        if (propertyValueProblem != null) {
            return propertyValueAction(doc, repairOptions.getPropertyOptions(), source, propertyValueProblem);
        }

        StructureProblem structureProblem = (StructureProblem)TypeCaster.as(problem, StructureProblem.class);
        if (structureProblem != null) {
            return structureProblemAction(doc, repairOptions.getStructureOptions(), source, structureProblem);
        }
        
        ArrayProblem arrayProblem = (ArrayProblem)TypeCaster.as(problem, ArrayProblem.class);
        if (arrayProblem != null) {
            return arrayProblemAction(doc, repairOptions.getArrayOptions(), source, arrayProblem);
        }

        // Problems of none of the listed types are still routed by class name: any class whose
        // name contains this fragment goes to the name-tree rules.
        if (problem.getClass().getName().contains(messages[6]))
            return structureNameAction(doc, repairOptions.getStructureOptions(), source, problem);

        // unknown problem        
        return ProblemAction.REJECT;
    }

    private static ProblemAction acceptIf(boolean logic) {
        return logic ? ProblemAction.ACCEPT : ProblemAction.REJECT;
    }

    /**
     * Two of the three known names depend on the same partial-name-tree flag. Any other name is
     * accepted here, whereas the array and structure handlers throw for an unknown name.
     */
    private static ProblemAction structureNameAction(PdfDocument doc,
            StructureRepairOptions options, Object source,
            BaseProblem structureNameProblem) {
        
        if (structureNameProblem.getName().equals(messages[8]))
            return acceptIf(options.getRepairNameTrees());
        if (structureNameProblem.getName().equals(messages[9]))
            return acceptIf(options.getAllowPartialNameTrees());
        if (structureNameProblem.getName().equals(messages[7]))
            return acceptIf(options.getAllowPartialNameTrees());

        return ProblemAction.ACCEPT;
    }

    /**
     * Only one array problem name is known. Any other name raises PdfException instead of
     * returning a verdict, so each new array problem kind needs its own branch here.
     */
    private static ProblemAction arrayProblemAction(PdfDocument doc,
            ArrayRepairOptions options, Object source, ArrayProblem arrayProblem) 
    {
        if (arrayProblem.getName().equals(messages[1]))
            return acceptIf(options.getRepairDamagedElements());
        
        throw new PdfException(messages[0]);
    }

    /**
     * Each known structure problem name maps to its own option flag, and an unlisted name raises
     * PdfException.
     */
    private static ProblemAction structureProblemAction(PdfDocument doc,
            StructureRepairOptions options, Object source,
            StructureProblem structureProblem) 
    {
        if (structureProblem.getName().equals(messages[3]))
            return acceptIf(options.getRestoreOrphanedPages());
        if (structureProblem.getName().equals(messages[2]))
            return acceptIf(options.getRebuildCrossReferenceTable());

        if (structureProblem.getName().equals(messages[5]))
            return acceptIf(options.getCorrectInvalidDataStreamLengths());
        
        throw new PdfException(messages[4]);
    }

    /**
     * Property value problems are accepted whatever the options say; neither the document nor the
     * source is consulted.
     */
    private static ProblemAction propertyValueAction(PdfDocument doc,
            PropertyRepairOptions options, Object source,
            PropertyValueProblem propertyValueProblem) {
       return ProblemAction.ACCEPT;
    }

    /**
     * Every property problem is likewise accepted without looking at the options passed in.
     */
    private static ProblemAction propertyProblemAction(PdfDocument doc,
            PropertyRepairOptions options, Object source,
            PropertyProblem propertyProblem) {
        return ProblemAction.ACCEPT;
    }

    /**
     * Unlike isProblemAllowable, missing options default to repairing rather than rejecting. After
     * the selector, any problem whose consequences are not PdfRepairConsequences is also repaired.
     */
    public static RepairAction repairClassifier(PdfDocument doc, RepairOptions repairOptions,
            Object source, BaseProblem problem) 
    {
        if (repairOptions == null)
            return RepairAction.REPAIR;
        
        RepairAction def = (repairOptions.getRepairSelector() != null ?
                repairOptions.getRepairSelector().select(source, problem) :
                RepairAction.DEFAULT);
        if (def != RepairAction.DEFAULT)
            return def;

        PdfRepairConsequences consequences =
                (PdfRepairConsequences)TypeCaster.as(problem.getConsequences(), PdfRepairConsequences.class);
        // default to repair
        if (consequences == null)
            return RepairAction.REPAIR;
        
        // Repair is skipped only when the severity is strictly above the maximum; a severity equal
        // to the maximum is still repaired.
        return consequences.getSeverity().isMoreSevereThan(repairOptions.getMaximumAllowableSeverity()) ?
                RepairAction.NO_REPAIR : RepairAction.REPAIR;
    }
}
