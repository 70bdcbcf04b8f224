package com.ixleza.validation;

/**
 * What a validation knows of the document it checks; this base knows nothing and reports every problem.
 */
public class RepairContext {
    /**
     * The base knows no document: no pages, no document object, no options.
     */
    public int getPageCount() {
        return 0;
    }

    public Object getDoc() {
        return null;
    }

    public Object getRepairOptions() {
        return null;
    }

    /**
     * Adds the problem found in the element to the list.
     *
     * @return whether it was added
     */
    public boolean reportProblem(Object element, BaseProblem problem, ProblemList list) {
        // Always adds the problem and returns true. A subclass can filter here.
        list.add(problem);
        return true;
    }
}
