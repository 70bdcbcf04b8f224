package com.ixleza.imaging.internals;

import com.ixleza.imaging.AtalaImage;

import java.awt.Rectangle;

public final class RectUtil {

    private RectUtil() {
    }

    /** Makes an empty rectangle the whole image, and clips any other to the image. */
    public static void correctRect(AtalaImage image, Rectangle rect) {
        Rectangle bounds = new Rectangle(0, 0, image.getWidth(), image.getHeight());
        // The rectangle is changed in place. One wholly outside the image ends up empty.
        rect.setBounds(rect.isEmpty() ? bounds : rect.intersection(bounds));
    }
}
