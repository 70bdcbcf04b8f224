package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.ArgumentOutOfRangeException;
import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.InvalidOperationException;
import com.ixleza.shared.Disposable;

/***
 * This class caches the information about a single node's image. All references to various aspects of an image
 * should use this class. If the handle to an image has been disposed, then this class will reload the image
 * as required.
 */
public class ImageSourceNode implements Disposable {
    private boolean disposed;
    private int referenceCount;
    private AtalaImage image;
    private ImageReloader reloader;
    private int index;
    private int imageSize; // in bytes
  /***
     * Gets how many references are made to the image handle by the node.
     *
     * @return The current number of references to the image handle.
     */
    public int getReferenceCount() {
        return referenceCount;
    }

    /***
     * Creates an instance of the ImageSourceNode class with an AtalaImage object.
     *
     * @param image The AtalaImage to manage.
     * @param reloader The reloader used to reload the image when needed.
     */
    public ImageSourceNode(AtalaImage image, ImageReloader reloader) {
        if (image == null) {
            throw new IllegalArgumentException(strings[4]);
        }

        this.image = image;
        this.reloader = reloader;
        this.imageSize = this.image.getRowStride() * this.image.getHeight();
    }

    /***
     * Gets the ImageReloader providing the image provided to the node.
     *
     * @return The reloader class providing images for the node.
     */
    public ImageReloader getReloader() {
        return reloader;
    }

    /***
     * Notifies the node that a client of the node will maintain a reference to the image.
     * The node may reload the image if it is not currently held by the ImageSourceNode class.
     */
    public void acquire() {
        if (image == null) {
            if (reloader == null)
                throw new IllegalArgumentException(strings[1]);
            image = reloader.reload();
        }
        referenceCount += 1;
    }

    /***
     * Notifies the node that a client of the node no longer maintains a reference to the image.
     */
    public void release() {
        referenceCount -= 1;
        if (referenceCount < 0) {
            throw new InvalidOperationException(strings[0]);
        }
    }

    /***
     * Get whether any client of the node maintains a reference to the image.
     *
     * @return True if the node maintains no references to the image.
     */
    public boolean isReleased() {
        return referenceCount == 0;
    }

    /***
     * Lets go of the image handle. This will remove all references to the AtalaImage class and allows the
     * garbage collector to free the memory associated with the image.
     */
    public void letGo() {
        if (image == null) {
            throw new IllegalArgumentException(strings[2]);
        }

        if (!isReleased()) {
            throw new InvalidOperationException(strings[3]);
        }

        image.dispose();
        image = null;
    }

    /***
     * Get the AtalaImage associated with the node. This may return null if the node has released
     * its reference to the AtalaImage.
     *
     * @return The image that was put into the node.
     */
    public AtalaImage getImage() {
        return image;
    }

    /***
     * Set the AtalaImage of the node. This might be used if the node is reloading an image.
     *
     * @param image The image that will be managed by the node.
     */
    public void setImage(AtalaImage image) {
        if (image == null) {
            throw new IllegalArgumentException(strings[6]);
        }
        this.image = image;
    }

    /***
     * Get the current page index of the node.
     *
     * @return The 0-based index of the current node.
     */
    public int getIndex() {
        return index;
    }

    /***
     * Set the current index of the node. This is only the index of the node and does not set the current
     * page of a multipage image.
     *
     * @param value The value to set the current index.
     */
    public void setIndex(int value) {
        index = value;
    }

    /***
     * This is the size of the image in bytes.
     *
     * @return Size of the current image's buffer.
     */
    public int getImageSize() {
        return imageSize;
    }

    /***
     * This is the size of the image in bytes. This information is used to manage how much memory is taken up by
     * this image per node.
     *
     * @param value The buffer size of the image used by the node.
     */
    public void setImageSize(int value) {
        if (value <= 0) {
            throw new ArgumentOutOfRangeException(strings[5]);
        }
        imageSize = value;
    }

    /***
     * Disposes the image in the node and its reloader.
     */
    public void dispose() {
        if (!disposed) {
            dispose(true);
        }
    }

    /***
     * Disposes the image in the node and its reloader.
     */
    protected void dispose(boolean disposing) {
        if (disposed) {
            return;
        }
        if (disposing) {
            if (image != null) {
                image.dispose();
                image = null;
            }
            if (reloader != null) {
                reloader.dispose();
            }
        }
        disposed = true;
    }

    private static final String[] strings;
    // Builds the string table by XOR-decoding each entry.
    static {
        String[] table = new String[7];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextCase = -1;
        decode: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state = 1;
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 91;
                                break;
                            case 1:
                                key = 56;
                                break;
                            case 2:
                                key = 120;
                                break;
                            case 3:
                                key = 114;
                                break;
                            default:
                                key = 116;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (currentCase) {
                        case 0:
                            target[slot] = value;
                            target = table;
                            slot = 2;
                            encoded = "";
                            nextCase = 1;
                            continue decode;
                        case 1:
                            target[slot] = value;
                            target = table;
                            slot = 3;
                            encoded = "";
                            nextCase = 2;
                            continue decode;
                        case 2:
                            target[slot] = value;
                            target = table;
                            slot = 4;
                            encoded = "";
                            nextCase = 3;
                            continue decode;
                        case 3:
                            target[slot] = value;
                            target = table;
                            slot = 5;
                            encoded = "";
                            nextCase = 4;
                            continue decode;
                        case 4:
                            target[slot] = value;
                            target = table;
                            slot = 6;
                            encoded = "";
                            nextCase = 5;
                            continue decode;
                        case 5:
                            target[slot] = value;
                            strings = table;
                            break decode;
                        default:
                            target[slot] = value;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextCase = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }
}
