package com.ixleza.pdfdoc.midlevel;

/**
 * How a widget is highlighted when pressed: none, invert, outline, push, toggle.
 */
public enum HighlightMode {
    /**
     * Link annotations start at I, the same value MLLinkAnnot.defaultH gives.
     */
    N, I, O, P, T
}
