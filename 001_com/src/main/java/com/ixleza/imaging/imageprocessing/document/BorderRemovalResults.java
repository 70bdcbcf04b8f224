package com.ixleza.imaging.imageprocessing.document;

import com.ixleza.imaging.imageprocessing.ImageResults;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Rectangle;

/**
 * Class providing informational results from border removal.
 */
public class BorderRemovalResults extends ImageResults {

    private Rectangle border = new Rectangle(0, 0, 0, 0);
    private static final String nullBorderMessage;
    static {
        // each character is XOR-ed with a repeating five value key
        char[] message = "".toCharArray();
        for (int i = 0; i < message.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 36; break;
                case 1: key = 84; break;
                case 2: key = 6; break;
                case 3: key = 55; break;
                default: key = 125; break;
            }
            message[i] = (char) (message[i] ^ key);
        }
        nullBorderMessage = new String(message).intern();
    } // end static field creation

    /**
     * Construct a new results object
     */
    public BorderRemovalResults() {
        ImagingProduct.checkLicense();
    }

    /**
     * Get the border rectangle that was removed from the image during
     * processing.
     *
     * @return the border that was removed from the image
     */
    public final Rectangle getBorder() {
        return border;
    }

    /**
     * Set the border rectangle that was removed from the image.
     *
     * @param value the border removed from the image
     */
    public final void setBorder(Rectangle value) {
        if (value == null) {
            throw new IllegalArgumentException(nullBorderMessage);
        }
        border = value;
    }

}
