/*
 * Pairs each action type with the name written for it in a PDF; nameString returns that name, for
 * example GoTo for GO_TO.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The action types, by their PDF names.
 */
public enum ActionType {
    GO_TO("GoTo"), JAVA_SCRIPT("JavaScript"), NAMED("Named"), RESET_FORM("ResetForm"), SUBMIT_FORM("SubmitForm"),
    URI("URI");

    private final String name;

    ActionType(String name) {
        this.name = name;
    }

    public final String nameString() {
        return name;
    }
}
