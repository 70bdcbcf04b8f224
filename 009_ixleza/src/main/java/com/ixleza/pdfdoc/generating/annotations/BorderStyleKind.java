package com.ixleza.pdfdoc.generating.annotations;

/**
 * The style of a border; its PDF name is the first letter of the constant.
 */
public enum BorderStyleKind {
    SOLID, DASHED, BEVELED, INSET, UNDERLINE;

    public String toMLBorderStyle() {
        // S, D, B, I, U: the first letters are distinct, so the mapping is one to one.
        return name().substring(0, 1);
    }

    public static BorderStyleKind fromMLBorderStyle(String name) {
        for (BorderStyleKind kind : values()) {
            if (kind.toMLBorderStyle().equals(name)) {
                return kind;
            }
        }
        // An unknown or null name reads as solid.
        return SOLID;
    }
}
