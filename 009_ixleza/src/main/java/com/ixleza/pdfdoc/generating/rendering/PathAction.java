package com.ixleza.pdfdoc.generating.rendering;

/**
 * What a path operation does.
 */
public enum PathAction {
    /**
     * MOVE starts a subpath and CLOSE ends one.
     */
    MOVE, LINE, CURVE, CLOSE
}
