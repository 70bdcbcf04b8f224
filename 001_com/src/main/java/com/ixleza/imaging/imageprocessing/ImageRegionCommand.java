package com.ixleza.imaging.imageprocessing;

/**
 * An image command that works on a region of the image, pixel by pixel from a neighbourhood.
 */
public abstract class ImageRegionCommand extends ImageCommand {
}
