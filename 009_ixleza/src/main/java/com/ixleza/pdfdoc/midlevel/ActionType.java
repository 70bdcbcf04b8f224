package com.ixleza.pdfdoc.midlevel;

/**
 * The action types; the PDF name is the constant's name in camel case.
 */
public enum ActionType {
    GO_TO, JAVA_SCRIPT, NAMED, RESET_FORM, SUBMIT_FORM, URI
}
