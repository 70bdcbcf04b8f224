/*
 * Gathers the settings that repair code reads: three option groups created once and shared through
 * getters, and two optional selector callbacks. It also holds the highest severity allowed,
 * SERIOUS unless set, and the listeners told of each problem. fireProblemEncountered calls the
 * listeners synchronously in the order they were added.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.validation.ProblemEvent;
import com.ixleza.validation.ProblemListener;

import java.util.ArrayList;

/**
 * Which problems of a damaged document are repaired while it is read. By default every kind is, up to
 * serious consequences.
 */
public class RepairOptions {
    /**
     * The groups are final and have no setters, so every caller gets the same instances for the
     * options' whole life.
     */
    private final StructureRepairOptions structureOptions = new StructureRepairOptions();
    private final PropertyRepairOptions propertyOptions = new PropertyRepairOptions();
    private final ArrayRepairOptions arrayOptions = new ArrayRepairOptions();
    private final ArrayList<ProblemListener> listeners = new ArrayList<ProblemListener>();
    private ProblemSelector problemSelector;
    private RepairSelector repairSelector;
    /**
     * Starts at SERIOUS; the setter stores whatever it is given, null included.
     */
    private RepairSeverity maximumAllowableSeverity = RepairSeverity.SERIOUS;

    public final StructureRepairOptions getStructureOptions() {
        return structureOptions;
    }

    public final PropertyRepairOptions getPropertyOptions() {
        return propertyOptions;
    }

    public final ArrayRepairOptions getArrayOptions() {
        return arrayOptions;
    }

    /**
     * Decides, before the rules, whether a problem is accepted; null leaves it to the rules.
     */
    public final ProblemSelector getProblemSelector() {
        return problemSelector;
    }

    public final void setProblemSelector(ProblemSelector value) {
        problemSelector = value;
    }

    /**
     * Null until set; no default selector is created.
     */
    public final RepairSelector getRepairSelector() {
        return repairSelector;
    }

    public final void setRepairSelector(RepairSelector value) {
        repairSelector = value;
    }

    public final RepairSeverity getMaximumAllowableSeverity() {
        return maximumAllowableSeverity;
    }

    public final void setMaximumAllowableSeverity(RepairSeverity value) {
        maximumAllowableSeverity = value;
    }

    public final void addProblemEncounteredListener(ProblemListener listener) {
        listeners.add(listener);
    }

    /**
     * Runs on the caller's thread; an exception thrown by one listener propagates and the
     * listeners after it are not called.
     */
    public void fireProblemEncountered(ProblemEvent event) {
        for (ProblemListener listener : listeners) {
            listener.problemOccurred(event);
        }
    }
}
