package com.ixleza.annotate;

/**
 * The direction in which an annotation is mirrored
 */
public enum MirrorDirection {
    HORIZONTAL,
    /**
     * AnnotationData.mirror treats every value other than HORIZONTAL as this one.
     */
    VERTICAL
}
