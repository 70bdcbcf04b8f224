/*
 * Describes one image to be placed in a PDF and turns it into a Bitmap on demand. The image comes
 * from one of three sources given at construction: an in-memory AtalaImage, a byte range inside an
 * ImageInputStream with explicit size, depth, color space and compression, or a file path.
 * getBitmap uses the first source present, in the order stream, image, path; a path source is
 * loaded into an AtalaImage, cached, and then handled like the image source. JPEG quality and JPEG
 * 2000 compression factor are held on the ticket and copied onto each Bitmap as it is built.
 * clearImage drops the cached image and clearPath deletes the file, after which getBitmap may have
 * no source left.
 */
package com.ixleza.ocr.pdftranslator;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.ocr.OcrException;
import com.ixleza.pdfdoc.midlevel.Bitmap;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.MLBitmapCompressionType;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

public class PdfImageTicket
{
    /**
     * Message table filled once by the static initializer below; the constructors, getBitmap,
     * checkQuality and setJpegQuality index into it for exception texts, so its eight slots must
     * keep their order.
     */
    private static final String[] STRINGS;

    // decodes the message table
    static {
        String[] decoded = new String[8];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        // Each pass of this labelled loop produces one table entry. Step starts at -1, so the
        // default branch stores slot 0; every case stores at the current index, then advances
        // index and step by one. Case 6 stores slot 7 and is the only place that assigns the final
        // STRINGS field, which ends the loop.
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int pending;
            if (length <= 1) {
                pending = 0;
            } else {
                pending = 1;
            }
            // Alternates between transforming a single character and checking whether position has
            // reached limit. The inner loop breaks after one character whenever limit is non-zero,
            // and a zero-length entry goes straight to the check and is stored at once.
            while (true) {
                if (pending == 0) {
                    char[] work = buffer;
                    int at = position;
                    while (at < limit) {
                        char c = work[at];
                        int key;
                        // The XOR key depends on position modulo 5, so the five values repeat
                        // every five characters; position 7, for example, uses the case 2 value.
                        switch (position % 5) {
                            case 0:
                                key = 87;
                                break;
                            case 1:
                                key = 4;
                                break;
                            case 2:
                                key = 53;
                                break;
                            case 3:
                                key = 2;
                                break;
                            default:
                                key = 14;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        position++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    pending = 1;
                    continue;
                }
                if ((limit = limit) <= position) {
                    String value = new String(buffer).intern();
                    int decodedLength = limit;
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue decode;
                        case 6:
                            target[index] = value;
                            STRINGS = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                pending = 0;
            }
        }
    }

    /**
     * Byte source for the stream form: offset and length bound the image data inside imageStream
     * and are only handed on to Bitmap.
     */
    ImageInputStream imageStream;
    long offset;
    long length;
    /**
     * colorSpace and bitsPerComponent are set only by the stream constructor; the image and path
     * forms leave them null and 0 and never read them.
     */
    ColorSpaceType colorSpace;
    int bitsPerComponent, width, height;
    MLBitmapCompressionType compression;
    Dpi resolution;
    String path;
    /**
     * Starts at 0.0 and is not range-checked, while jpegQuality starts at 80 and setJpegQuality
     * keeps it within 1..100. Both are copied onto every Bitmap as it is built, so they must be
     * set before getBitmap.
     */
    private double jpeg2000CompressionFactor;
    private int jpegQuality = 80;
    /**
     * For the path form this stays null until getBitmap or getImage loads the file; after that,
     * both reuse it instead of reading the file again.
     */
    AtalaImage image;

    /**
     * Creates PdfImageTicket from AtalaImage
     */
    public PdfImageTicket(AtalaImage image, PdfImageCompressionType compressionType)
    {
        // A null image is rejected up front; a null compressionType would fail with
        // NullPointerException at the conversion call.
        if (image == null)
            throw new IllegalArgumentException(STRINGS[3]);
        this.compression = compressionType.toMLBitmapCompressionType();
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
        Dpi imageResolution = image.getResolution();
        // Builds a separate Dpi from the image's x, y and units rather than holding the image's
        // own Dpi instance.
        this.resolution = new Dpi(imageResolution.getX(), imageResolution.getY(), imageResolution.getUnits());
    }

    /**
     *  Creates PdfImageTicket from Stream
     */
    public PdfImageTicket(ImageInputStream imageStream, long offset, long length, int width, int height, int bitsPerComponent, PdfColorSpace colorSpace, PdfImageCompressionType compressionType, Dpi resolution)
    {
        // Only imageStream is checked for null; colorSpace, compressionType and resolution are
        // dereferenced directly, so null there raises NullPointerException.
        if (imageStream == null)
            throw new IllegalArgumentException(STRINGS[5]);
        this.imageStream = imageStream;
        this.offset = offset;
        this.length = length;
        this.width = width;
        this.height = height;
        this.bitsPerComponent = bitsPerComponent;
        this.colorSpace = colorSpace.toMLColorSpace();
        this.compression = compressionType.toMLBitmapCompressionType();
        this.resolution = new Dpi(resolution.getX(), resolution.getY(), resolution.getUnits());
    }
    /**
     *  Creates PdfImageTicket from Path
     */
    public PdfImageTicket(String path, PdfImageCompressionType compressionType, int width, int height, Dpi resolution)
    {
        // The width, height and resolution given here are provisional: the path branch of
        // getBitmap overwrites all three with values from the loaded image.
        if (path == null)
            throw new IllegalArgumentException(STRINGS[2]);
        this.path = path;
        this.compression = compressionType.toMLBitmapCompressionType();
        this.resolution = new Dpi(resolution.getX(), resolution.getY(), resolution.getUnits());
        this.width = width;
        this.height = height;
    }

    @AtalaInternal
    public Bitmap getBitmap() throws IOException
    {
        Bitmap toReturn = null;
        // Sources are tried in a fixed order, so a path ticket whose image was already loaded by
        // getImage goes straight to the image branch.
        if(imageStream != null)
            toReturn = createStreamBitmap();
        else if(image != null)
            toReturn = createImageBitmap();
        else if (path != null)
        {
            FileImageInputStream stream = null;
            try
            {
                File inputFile = new File(path);
                stream = new FileImageInputStream(inputFile);
                // Loads the image from the file stream and caches it in the image field for later
                // calls.
                image = new AtalaImage(stream, 0, null);
                if (image == null)
                    throw new OcrException(STRINGS[1]);
                width = image.getWidth();
                height = image.getHeight();
                Dpi imageResolution = image.getResolution();
                this.resolution = new Dpi(imageResolution.getX(), imageResolution.getY(), imageResolution.getUnits());
                toReturn =  createImageBitmap();
            }
            finally
            {
                // The file stream is closed whether or not loading or bitmap creation fails; after
                // a successful load the cached image stays set.
                if(stream != null)
                    stream.close();
            }
        }
        else
            throw new OcrException(STRINGS[0]);
        return toReturn;
    }

    private Bitmap createStreamBitmap()
    {
        // Builds the bitmap from the stored byte range and the geometry and encoding given to the
        // constructor, with no checks of its own.
        Bitmap bitmap = new Bitmap(
                imageStream,
                offset,
                length,
                width,
                height,
                bitsPerComponent,
                colorSpace,
                compression);
        bitmap.setJpeg2000CompressionFactor(jpeg2000CompressionFactor);
        bitmap.setJpegQuality(jpegQuality);
        return bitmap;
    }
    private Bitmap createImageBitmap()
    {
        Bitmap bitmap = new Bitmap(image, compression);

        bitmap.setJpeg2000CompressionFactor(jpeg2000CompressionFactor);
        bitmap.setJpegQuality(jpegQuality);
        return bitmap;
    }

    public final AtalaImage getImage() throws IOException
    {

        // Returns the cached image if there is one; otherwise it loads the image from path with
        // try-with-resources and caches it. Unlike getBitmap, this does not refresh width, height
        // or resolution, and a stream ticket always gets null.
        if (image != null)
            return image;
        if (path != null)
        {
            try (FileImageInputStream stream = new FileImageInputStream(new File(path)))
            {
                image = new AtalaImage(stream, 0, null);
            }
            return image;
        }
        return null;
    }
    public final void clearImage()
    {
        // Disposes of the image and forgets it; a path ticket can still reload it later, while an
        // image ticket is left without a source.
        if (image != null)
        {
            image.dispose();
            image = null;
        }
    }

    public final void clearPath()
    {
        // Deletes the file at path, then clears the field so getImage and getBitmap can no longer
        // reload from it; a second call does nothing.
        if (path != null)
        {
            File toDelete = new File(path);
            toDelete.delete();
            path = null;
        }
    }
    public final Dpi getResolution()
    {
        return resolution;
    }
    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }


    public final double getJpeg2000CompressionFactor()
    {
        return jpeg2000CompressionFactor;
    }

    public final void setJpeg2000CompressionFactor(double jpeg2000CompressionFactor)
    {
        this.jpeg2000CompressionFactor = jpeg2000CompressionFactor;
    }


    private int checkQuality(String parameterName, int quality)
    {
        // Accepts 1..100 inclusive and prefixes parameterName to the message: 0 fails the first
        // test, 101 fails the second, and 80 is returned unchanged.
        if (quality <= 0)
        {
            throw new IllegalArgumentException(parameterName+STRINGS[7]);
        }
        else if (quality > 100)
        {
            throw new IllegalArgumentException(parameterName+STRINGS[6]);
        }
        return quality;
    }

    public final int getJpegQuality()
    {
        return jpegQuality;
    }

    public final void setJpegQuality(int jpegQuality)
    {
        // Validation runs before the assignment, so a rejected value leaves the previous quality
        // in place.
        this.jpegQuality = checkQuality(STRINGS[4], jpegQuality);
    }
}
