package com.ixleza.validation;

import java.util.ArrayList;

/**
 * The problems found; repairing takes the repaired ones out and tells the listeners.
 */
public class ProblemList extends ArrayList<BaseProblem> {
    private static final long serialVersionUID = 1;
    private final ArrayList<ProblemListener> repairedListeners = new ArrayList<ProblemListener>();

    public void addProblemRepairedListener(ProblemListener listener) {
        repairedListeners.add(listener);
    }

    /**
     * Repairs the problems the chooser takes.
     */
    public void repair(RepairChooser chooser) {
        // Iterates over a copy, because removing from the list during iteration would throw
        // ConcurrentModificationException.
        for (BaseProblem problem : new ArrayList<BaseProblem>(this)) {
            if (chooser.shouldRepair(problem)) {
                problem.repair();
                // Removes the first element equal to the problem.
                remove(problem);
                for (ProblemListener listener : repairedListeners) {
                    // The event's source is the list, not the problem's source.
                    listener.problemOccurred(new ProblemEvent(this, problem));
                }
            }
        }
    }
}
