package com.ixleza.pdfdoc.midlevel;

/**
 * The rendering intent of an image; NONE leaves it to the viewer.
 */
public enum RenderingIntent {
    /**
     * The only value, so every image leaves the intent to the viewer.
     */
    NONE
}
