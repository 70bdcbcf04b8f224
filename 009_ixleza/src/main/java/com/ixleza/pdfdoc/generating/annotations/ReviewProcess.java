package com.ixleza.pdfdoc.generating.annotations;

/**
 * A review process with its states, by index.
 */
public abstract class ReviewProcess {
    private final String[] stateNames;

    protected ReviewProcess(String[] stateNames) {
        this.stateNames = stateNames;
    }

    public final String[] getStateNames() {
        // Returns a copy, so callers cannot alter the stored state names.
        return stateNames.clone();
    }

    public abstract String getProcessName();
}
