package org.jpedal.gui;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * icons of the buttons; the art is missing, so each is a blank placeholder
 */
public class ViewerIcons {

    /**
     * One shared 16 by 16 image, fully transparent; every name, even an unknown one, gets it.
     */
    private final Icon blank = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    public Icon getIcon(final String name) {
        return blank;
    }
}
