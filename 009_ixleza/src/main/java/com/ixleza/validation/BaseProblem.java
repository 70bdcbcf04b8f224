package com.ixleza.validation;

/**
 * A problem found by a validation: its name, description and consequences, and how to repair it.
 */
public abstract class BaseProblem {
    private final String name;
    private final String description;
    /**
     * Typed as Object, so the form of the consequences is left to the caller.
     */
    private final Object consequences;

    protected BaseProblem(String name, String description, Object consequences) {
        this.name = name;
        this.description = description;
        this.consequences = consequences;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public final Object getConsequences() {
        return consequences;
    }

    /**
     * ProblemList removes the problem once this returns, whatever the repair did.
     */
    public abstract void repair();
}
