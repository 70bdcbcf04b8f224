package com.ixleza.imaging.imageprocessing.document;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.imageprocessing.ImageRegionCommand;
import com.ixleza.imaging.imageprocessing.ImageResults;
import com.ixleza.imaging.imageprocessing.filters.IntegerMatrix;
import com.ixleza.imaging.internals.MorphoHelpers;
import com.ixleza.imaging.internals.MorphoHelpers.MatrixRec;
import com.ixleza.imaging.internals.PixelWindow;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hit or miss operation on 1bpp document images using a foreground and a
 * background mask.
 */
public class DocumentHitOrMissCommand extends ImageRegionCommand {
    MorphoHelpers helper = new MorphoHelpers();
    IntegerMatrix foregroundMask;
    IntegerMatrix backgroundMask;

    private static PixelFormat[] supportedFormats = { PixelFormat.PIXEL_1BPP_INDEXED };
    private static final String[] messages;
    static {
        // each character is XOR-ed with a repeating five value key
        String[] ss = new String[9];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 35; break;
                case 1: key = 46; break;
                case 2: key = 122; break;
                case 3: key = 73; break;
                default: key = 120; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        ss[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 35; break;
                case 1: key = 46; break;
                case 2: key = 122; break;
                case 3: key = 73; break;
                default: key = 120; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        ss[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 35; break;
                case 1: key = 46; break;
                case 2: key = 122; break;
                case 3: key = 73; break;
                default: key = 120; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        ss[2] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 35; break;
                case 1: key = 46; break;
                case 2: key = 122; break;
                case 3: key = 73; break;
                default: key = 120; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        ss[3] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 35; break;
                case 1: key = 46; break;
                case 2: key = 122; break;
                case 3: key = 73; break;
                default: key = 120; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        ss[4] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 35; break;
                case 1: key = 46; break;
                case 2: key = 122; break;
                case 3: key = 73; break;
                default: key = 120; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        ss[5] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 35; break;
                case 1: key = 46; break;
                case 2: key = 122; break;
                case 3: key = 73; break;
                default: key = 120; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        ss[6] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 35; break;
                case 1: key = 46; break;
                case 2: key = 122; break;
                case 3: key = 73; break;
                default: key = 120; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        ss[7] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 35; break;
                case 1: key = 46; break;
                case 2: key = 122; break;
                case 3: key = 73; break;
                default: key = 120; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        ss[8] = new String(chars).intern();
        messages = ss;
    } // end static field creation

    /**
     * Construct a new command without masks.  Both masks must be set
     * before the command is applied.
     */
    public DocumentHitOrMissCommand() {
        ImagingProduct.checkLicense();
        foregroundMask = null;
        backgroundMask = null;
    }

    /**
     * Create a new DocumentHitOrMissCommand using the specified masks.
     * Each mask is validated when it is set.
     *
     * @param foregroundMask the IntegerMatrix containing the foreground hit
     * or miss mask
     * @param backgroundMask the IntegerMatrix containing the background hit
     * or miss mask
     */
    public DocumentHitOrMissCommand(IntegerMatrix foregroundMask, IntegerMatrix backgroundMask) {
        ImagingProduct.checkLicense();
        this.foregroundMask = MorphoHelpers.checkMask(foregroundMask, messages[7]);
        this.backgroundMask = MorphoHelpers.checkMask(backgroundMask, messages[6]);
    }

    public IntegerMatrix getForegroundMask() {
        return foregroundMask;
    }

    /**
     * Set the foreground mask.  For hit or miss to work properly, the
     * foreground and background masks must have the same dimensions.
     *
     * @param value the mask
     */
    public void setForegroundMask(IntegerMatrix value) {
        foregroundMask = MorphoHelpers.checkMask(value, messages[8]);
    }

    public IntegerMatrix getBackgroundMask() {
        return backgroundMask;
    }

    /**
     * Set the background mask.  For hit or miss to work properly, this
     * mask and the foreground mask must have the same dimensions.
     *
     * @param value the mask
     */
    public void setBackgroundMask(IntegerMatrix value) {
        backgroundMask = MorphoHelpers.checkMask(value, messages[5]);
    }

    /**
     * Get the array of supported PixelFormats.  For
     * DocumentHitOrMissCommand, this is 1bpp indexed only.
     *
     * @return the array of supported pixel formats
     */
    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return supportedFormats;
    }

    /**
     * Verify that both masks are set, non-empty and of equal dimensions.
     *
     * @param image the image that will be supplied during
     * processing
     */
    @Override
    protected void verifyProperties(AtalaImage image) {
        if (foregroundMask == null || backgroundMask == null) {
            throw new IllegalArgumentException(messages[1]);
        }
        if (foregroundMask.getColumns() == 0 || backgroundMask.getColumns() == 0) {
            throw new IllegalArgumentException(messages[0]);
        }
        if (foregroundMask.getRows() != 0 && backgroundMask.getRows() != 0) {
            if (foregroundMask.getColumns() != backgroundMask.getColumns()) {
                throw new IllegalArgumentException(messages[3]);
            }
            if (foregroundMask.getRows() != backgroundMask.getRows()) {
                throw new IllegalArgumentException(messages[2]);
            }
            return;
        }
        throw new IllegalArgumentException(messages[4]);
    }

    @Override
    protected AtalaImage performActualCommand(AtalaImage src, AtalaImage dest, Rectangle region, AtomicReference<ImageResults> results) {
        int fgRows = foregroundMask.getRows();
        int fgColumns = foregroundMask.getColumns();
        MatrixRec fgMat = helper.new MatrixRec(foregroundMask, fgColumns, fgRows, fgColumns / 2, fgRows / 2);
        int bgRows = backgroundMask.getRows();
        int bgColumns = backgroundMask.getColumns();
        MatrixRec bgMat = helper.new MatrixRec(backgroundMask, bgColumns, bgRows, bgColumns / 2, bgRows / 2);
        // hit or miss has no global effect - nothing will need information
        PixelAccessor srcAccessor = null;
        PixelAccessor dstAccessor = null;
        try {
            srcAccessor = src.getPixelMemory().acquirePixelAccessor();
            dstAccessor = dest.getPixelMemory().acquirePixelAccessor();
            PixelWindow window = new PixelWindow(srcAccessor, (int) region.getMinX(), (int) region.getMinY(), 1, 1, fgMat.ny + 1);
            MorphoHelpers.hitOrMiss(fgMat, bgMat, window, dstAccessor, (int) region.getWidth(), (int) region.getHeight(), getProgress(), this);
        }
        finally {
            if (srcAccessor != null) {
                srcAccessor.dispose();
            }
            if (dstAccessor != null) {
                dstAccessor.dispose();
            }
        }
        return null;
    }
}
