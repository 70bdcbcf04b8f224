/*
 * Pairs each transform method with the name written in a signature reference; nameString returns
 * that name, not the constant name.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The transform methods of signature references.
 */
public enum TransformMethod {
    DOC_MDP("DocMDP"), UR("UR"), FIELD_MDP("FieldMDP"), IDENTITY("Identity");

    private final String name;

    TransformMethod(String name) {
        this.name = name;
    }

    public final String nameString() {
        return name;
    }
}
