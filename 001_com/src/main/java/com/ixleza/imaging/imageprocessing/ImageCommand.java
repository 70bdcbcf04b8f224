package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.IncompatiblePixelFormatException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.internals.ImageAllocator;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A command that processes an image into a new image.
 */
public abstract class ImageCommand {
    private ProgressEventHandler progress;

    public abstract PixelFormat[] getSupportedPixelFormats();

    public ProgressEventHandler getProgress() {
        return progress;
    }

    public void setProgress(ProgressEventHandler value) {
        progress = value;
    }

    /** Checks the command's settings against the image; throws when they do not fit. */
    protected abstract void verifyProperties(AtalaImage image);

    /** Creates the image the command writes into: by default one of the source's size, format, palette and resolution. */
    protected AtalaImage constructFinalImage(AtalaImage source) {
        return ImageAllocator.getAllocatedCopy(source, new Dimension(source.getWidth(), source.getHeight()));
    }

    /** Writes the result into dest, or returns another image as the result. */
    protected abstract AtalaImage performActualCommand(AtalaImage source, AtalaImage dest, Rectangle bounds, AtomicReference<ImageResults> results);

    /**
     * Applies the command to the image, which is left unchanged.
     *
     * @param image the image to process
     * @return the results, holding the new image
     */
    public ImageResults apply(AtalaImage image) {
        if (image == null) {
            throw new IllegalArgumentException();
        }
        if (!Arrays.asList(getSupportedPixelFormats()).contains(image.getPixelFormat())) {
            throw new IncompatiblePixelFormatException(image.getPixelFormat().toString());
        }
        // Settings are checked before the destination is allocated, so a bad setting costs no
        // image.
        verifyProperties(image);
        AtalaImage dest = constructFinalImage(image);
        // Wrapped so the command can replace the results object; whatever it holds afterwards is
        // what gets returned.
        AtomicReference<ImageResults> results = new AtomicReference<ImageResults>(new ImageResults());
        // The bounds always cover the whole image.
        AtalaImage other = performActualCommand(image, dest, new Rectangle(0, 0, image.getWidth(), image.getHeight()), results);
        // A null return means the result was written into dest.
        results.get().image = other != null ? other : dest;
        return results.get();
    }
}
