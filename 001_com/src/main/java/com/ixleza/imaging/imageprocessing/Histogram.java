package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.IncompatiblePixelFormatException;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.ProgressEvent;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Rectangle;

/**
 * This class provides a way to do histogram extraction on the image data.
 */
public class Histogram {
    /**
     * Create a histogram operator with a given image.
     * 
     * @param image The image to histogram.
     */
    public Histogram(AtalaImage image) {
        this.image = image;
    }

    /**
     * Create a histogram operator with a given image and region of interest.
     * 
     * @param image The image to histogram.
     * @param rect A rectangular region of interest.
     */
    public Histogram(AtalaImage image, Rectangle rect) {
        this.image = image;
        area = new Rectangle(rect);
    }

    /**
     * Create a histogram operator with a given image and progress
     * callback.
     * 
     * @param image The image to histogram.
     * @param progress A callback for progress reporting.
     */
    public Histogram(AtalaImage image, ProgressEventHandler progress) {
        this.image = image;
        this.progress = progress;
    }

    /**
     * Create a histogram operator with a given image, region of interest
     * and progress callback.
     * 
     * @param image The image to histogram.
     * @param rect A rectangular region of interest.
     * @param progress A callback for progress reporting.
     */
    public Histogram(AtalaImage image, Rectangle rect, ProgressEventHandler progress) {
        this.image = image;
        area = new Rectangle(rect);
        this.progress = progress;
    }
    
    private AtalaImage image;
    private ProgressEventHandler progress;

    /**
     * Get the image to be histogrammed.
     * 
     * @return The image to be histogrammed.
     */
    public final AtalaImage getImage() {
        return image;
    }
    /**
     * Set the image to be histogrammed.
     * 
     * @param image The image to be histogrammed.
     */
    public final void setImage(AtalaImage image) {
        this.image = image;
    }

    /**
     * Get the progress callback.
     * 
     * @return The progress callback.
     */
    public final ProgressEventHandler getProgress() {
        return progress;
    }
    /**
     * Set the progress callback.
     * 
     * @param value The progress callback.
     */
    public final void setProgress(ProgressEventHandler value) {
        progress = value;
    }

    private Rectangle area = new Rectangle();
    
    /**
     * The region of interest on the image.  If it is empty, it is taken to
     * mean the entire image.
     * 
     * @return The region of interest.
     */
    public final Rectangle getArea() {
        return area;
    }
    /**
     * Set the region of interest on the image.  If it is empty, it is taken
     * to mean the entire image.
     * 
     * @param value {@link Rectangle}.
     */
    public final void setArea(Rectangle value) {
        area = (value == null) ? new Rectangle() : new Rectangle(value);
    }
    
    /**
     * Get the combined histogram for a weighted sum of the red, green and blue
     * channels of an image.
     * 
     * @return The calculated histogram array.
     */
    public final int[] getBrightnessHistogram() {
        if (image == null || image.getPixelMemory() == null)
            throw new IllegalArgumentException(messages[0]);
    
        // prescreen the pixel format for validity
        switch (image.getPixelFormat()) {
            case PIXEL_8BPP_INDEXED:
            case PIXEL_8BPP_GRAYSCALE:
            case PIXEL_16BPP_GRAYSCALE:
            case PIXEL_24BPP_BGR:
            case PIXEL_32BPP_BGR:
            case PIXEL_48BPP_BGR:
            case PIXEL_64BPP_BGRA:
            case PIXEL_32BPP_BGRA:
                break;
            default:
                throw new IncompatiblePixelFormatException(messages[1]);
        }
        switch (image.getPixelFormat()) {
            case PIXEL_8BPP_INDEXED:
            case PIXEL_8BPP_GRAYSCALE:
            case PIXEL_16BPP_GRAYSCALE:
                return getChannelHistogram(0);
        }
    
        int[] histogram = null;
        if (PixelFormatUtilities.isMultiByte(image.getPixelFormat()))
            histogram = new int[65536];
        else
            histogram = new int[256];
        
        Rectangle r = (area.isEmpty()) ?
            new Rectangle(0, 0, image.getWidth(), image.getHeight()) :
            area;
    
        // do the scan
        PixelAccessor spr = null;
        try {
            spr = image.getPixelMemory().acquirePixelAccessor();
            // call the scanner
            accumulateHistogram(
                spr, 
                (int)r.getMinY(), 
                (int)r.getMinX(), 
                (int)r.getWidth(), 
                (int)r.getHeight(), 
                PixelFormatUtilities.channelsPerPixel(image.getPixelFormat()),
                histogram, 
                PixelFormatUtilities.isMultiByte(image.getPixelFormat()), 
                PixelFormatUtilities.bitsPerPixel(image.getPixelFormat())/8,
                progress);
        } finally {
            spr.dispose();
        }
        return histogram;
    }


    private void accumulateHistogram(PixelAccessor spr, int sy, int sx, int width, int height, int channels, int[] histogram, boolean is16BppArray, int bytesPerPixel, ProgressEventHandler progress) {
        byte[] tmpRgb = new byte[spr.getRowStride()];
        for (int y = 0; y < height; ++y) {
            spr.getReadOnlyScanline(sy++, tmpRgb);
            int ix = sx*bytesPerPixel;
            for (int x = 0; x < width; ++x) {
                int color0, color1, color2;
                if (is16BppArray) {
                    // 16-bit little-endian samples
                    color0 = 0xff & tmpRgb[ix+0] | (0xff & tmpRgb[ix+1])<<8;
                    color1 = 0xff & tmpRgb[ix+2] | (0xff & tmpRgb[ix+3])<<8;
                    color2 = 0xff & tmpRgb[ix+4] | (0xff & tmpRgb[ix+5])<<8;
                } else {
                    color0 = 0xff & tmpRgb[ix+0];
                    color1 = 0xff & tmpRgb[ix+1];
                    color2 = 0xff & tmpRgb[ix+2];
                }
                int l = luminance(color0, color1, color2);
                histogram[l] += 1;
                ix += bytesPerPixel;
            }
            if (progress != null) {
                progress.reportProgress(new ProgressEvent(this, y, height));
            }
        }
    }

    private static final int luminance(int color0, int color1, int color2) {
        double rw = 0.299, gw = 0.587, bw = 0.114;
        return (int)(rw*color2+gw*color1+bw*color0);
    }

    
    /**
     * Get the histogram for a channel in the image.
     * 
     * @param channel The channel in the image.  For multi-byte pixel images,
     * one channel has a range of 0 - 65535.
     * @return The calculated histogram array.
     */
    public final int[] getChannelHistogram(int channel) {
        if (image == null || image.getPixelMemory() == null)
            throw new IllegalArgumentException(messages[2]);

        if (image.getColorDepth() < 8)
            throw new IncompatiblePixelFormatException(messages[4]);
            
        int channelCount = PixelFormatUtilities.channelsPerPixel(image.getPixelFormat());
        boolean isMultiByte = PixelFormatUtilities.isMultiByte(image.getPixelFormat());
        int  bytesPerPixel = PixelFormatUtilities.bitsPerPixel(image.getPixelFormat())/8;
        
        if (channel < 0 || channel >= channelCount)
            throw new IllegalArgumentException(messages[3]);
    
        // find the byte offset of the right channel
        int coffset = channel * (isMultiByte ? 2 : 1);
        
        // Now initialize the histogram array
        int[] histoValues = null;
        if (isMultiByte)
            histoValues = new int[65536];
        else
            histoValues = new int[256];
        
        // if no area defined, do the whole image
        Rectangle bounds = (area.isEmpty()) ?
            new Rectangle(0, 0, image.getWidth(), image.getHeight()) :
            area;
    
        // do the scan
        PixelAccessor spr = null;
        try {
            // calculate the area we'll be scanning
            int width = (int)bounds.getWidth();
            int height = (int)bounds.getHeight();
            int sy = (int)bounds.getMinY();
            int sx = (int)bounds.getMinX();
            
            spr = image.getPixelMemory().acquirePixelAccessor();
            byte[] tmpRgb = new byte[spr.getRowStride()];
    
            // scan the scanlines
            for (int y = 0; y < height; ++y) {
                spr.getReadOnlyScanline(sy++, tmpRgb);
    
                // get starting point for the scan columns
                int ix = sx*bytesPerPixel;
                for (int x = 0; x < width; ++x) {
                    if (isMultiByte) {
                        // multi-byte images hold a 16-bit little-endian sample
                        int array16val = 0xff & tmpRgb[ix+coffset+0] | (0xff & tmpRgb[ix+coffset+1])<<8;
                        histoValues[array16val] += 1;
                    } else {
                        int array8val = 0xff & tmpRgb[ix+coffset+0];
                        histoValues[array8val] += 1;
                    }
                    // step to the next pixel
                    ix += bytesPerPixel;
                }
                // report scanlines completed
                if (progress != null) {
                    progress.reportProgress(new ProgressEvent(this, y, height));
                }
            }    // for (int y=0...
        } finally {
            if (spr != null)
                spr.dispose();
        }
        
        return histoValues;
    }
    
	private static final String[] messages = {
		null,
		null,
		null,
		null,
		null,
	};
}
