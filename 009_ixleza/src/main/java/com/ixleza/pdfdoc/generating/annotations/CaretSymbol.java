package com.ixleza.pdfdoc.generating.annotations;

/**
 * The symbol a caret shows: none, or a paragraph symbol (P).
 */
public enum CaretSymbol {
    NONE, PARAGRAPH;

    public String toMLCaretSymbol() {
        return this == PARAGRAPH ? "P" : "None";
    }

    public static CaretSymbol fromMLCaretSymbol(String name) {
        // Any name but P, null included, reads as none.
        return "P".equals(name) ? PARAGRAPH : NONE;
    }
}
