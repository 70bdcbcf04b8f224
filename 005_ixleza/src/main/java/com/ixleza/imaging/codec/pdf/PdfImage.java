/*
 * Wraps image data as a PDF image XObject stream, taken either from an in-memory AtalaImage or
 * from bytes already in an input stream at a known offset and length. The constructors check the
 * pixel format, or the color space plus bits per component, against per-format compression tables,
 * and adjustCompression then swaps JBIG2 and JPX for CCITT Group 4 and DCT when those codecs are
 * flagged unavailable. On output, toStream checks the writer's color settings, appends the filter
 * name for the chosen compression, encodes the source image through the codec factory into an
 * in-memory stream and lets the base class write the dictionary and data. Getters marked with
 * PdfProperty feed the dictionary entries, while writeCustomProperty routes one named property to
 * the indexed or ICC color space object. A static string table, built once at class load, supplies
 * exception messages and some dictionary key names.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.NotSupportedException;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.internals.KidsList;
import com.ixleza.pdfdoc.midlevel.FieldParent;
import com.ixleza.pdfdoc.midlevel.FilterNames;
import com.ixleza.pdfdoc.midlevel.MLOutputStreamAdapter;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStream;
import com.ixleza.pdfdoc.midlevel.MLReadStream;
import com.ixleza.pdfdoc.midlevel.ObjectEntry;
import com.ixleza.pdfdoc.midlevel.RenderingIntent;
import com.ixleza.pdfdoc.midlevel.PdfRestriction;
import com.ixleza.pdfdoc.midlevel.CodecFactory;
import com.ixleza.pdfdoc.midlevel.PdfSubtype;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.PdfProperty;
import com.ixleza.pdfdoc.midlevel.PdfPropertyInfo;
import com.ixleza.pdfdoc.midlevel.PdfPropertyValue;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.PdfDictionaryType;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;

/**
 * Represents an image XObject.
 */
@AtalaInternal
public class PdfImage extends PdfStream implements PdfImageObject {
    // Variables

    private int width;
    private int height;
    /**
     * Set from the pixel format or passed in by the stream constructors; INDEXED here means a
     * palette space is written instead of a device space name.
     */
    private ColorSpaceType colorSpace;
    private int bitsPerComponent;
    /**
     * Starts at RenderingIntent.NONE, and no setter for it is shown.
     */
    private RenderingIntent intent = RenderingIntent.NONE;
    private boolean imageMask = false;
    private PdfStream mask = null;
    private boolean interpolate = false;
    private KidsList alternates = null;
    private PdfImage sMask = null;
    /**
     * Kept at 0, matching defaultSMaskInData.
     */
    private int sMaskInData = 0;
    private int structParent = 0;
    private String identifier = null;
    private PdfDictionary opi = null;
    private PdfStream metadata = null;
    private PdfDictionary oc = null;
    /**
     * Non-null only for palette images: set by loadPalette, by initPalette, or by addCcittFilter
     * when a 1-bit palette has to be swapped.
     */
    private PdfIndexedColorSpace paletteSpace = null;
    /**
     * Owned by this object until releaseImage hands it out; writeStream encodes pixels from it
     * when no stream data exist yet.
     */
    private AtalaImage sourceImage = null;
    /**
     * Holds the scheme after adjustCompression, which may differ from the one the caller asked
     * for.
     */
    private PdfCompression compression = PdfCompression.NONE;
    /**
     * Defaults to 80 and is only stored and returned here; the codec factory is given this object
     * when it is constructed.
     */
    private int jpegQuality = 80;
    /**
     * Both availability flags start false; while they stay false, JPX and JBIG2 requests are
     * downgraded and getBestCompression never picks those two schemes.
     */
    private static boolean jpxAvailable = false;
    private static boolean jbig2Available = false;
    /**
     * Set only for non-gray, non-indexed source images that carry a color profile, and reused for
     * the palette space during writing when that space has no profile of its own.
     */
    private PdfIccColorSpace iccSpace = null;
    /**
     * Keeps the Java default of 0.0 until the setter is called.
     */
    private double jpeg2000CompressionFactor;
    private boolean useLossyJb2Compression = false;
    /**
     * Created per image with this object and returned by getCodecFactory, which
     * writeStreamContents uses to build one encoder per filter name.
     */
    private CodecFactoryImpl codecFactory = new CodecFactoryImpl(this);
    // supported compression tables
    private static PdfCompression[] bilevelCompressions = {
                                                              PdfCompression.CCITT_GROUP_4,
                                                              PdfCompression.RUN_LENGTH,
                                                              PdfCompression.LZW,
                                                              PdfCompression.FLATE,
                                                              PdfCompression.JBIG2};

    /**
     * Each table lists the compressions accepted for one pixel format, chosen by compressionsFor;
     * order does not matter because containsCompression does a plain membership test.
     */
    private static PdfCompression[] rgbCompressions = {
                                                          PdfCompression.LZW,
                                                          PdfCompression.FLATE,
                                                          PdfCompression.RUN_LENGTH,
                                                          PdfCompression.DCT,
                                                          PdfCompression.JPX};
    private static PdfCompression[] gray16Compressions = {
                                                           PdfCompression.LZW,
                                                           PdfCompression.FLATE,
                                                           PdfCompression.JPX};
    private static PdfCompression[] indexed4Compressions = {
                                                           PdfCompression.LZW,
                                                           PdfCompression.FLATE,
                                                           PdfCompression.JPX};

    private static PdfCompression[] gray8Compressions = {
                                                           PdfCompression.LZW,
                                                           PdfCompression.FLATE,
                                                           PdfCompression.DCT,
                                                           PdfCompression.RUN_LENGTH,
                                                           PdfCompression.JPX};
    
    private static PdfCompression[] indexed8Compressions = {
                                                            PdfCompression.LZW,
                                                            PdfCompression.FLATE,
                                                            PdfCompression.DCT,
                                                            PdfCompression.RUN_LENGTH};

    private static PdfCompression[] cmykCompressions = {
                                                            PdfCompression.LZW,
                                                            PdfCompression.FLATE,
                                                            PdfCompression.DCT,
                                                            PdfCompression.RUN_LENGTH};
    /**
     * Used only for 48-bit BGR, which maps to 16 bits per component RGB in isSupportedColorSpace.
     */
    private static PdfCompression[] jpxCompressions = {PdfCompression.JPX};

    // encoded message and name table, decoded once when the class is loaded
    private static final String[] strings;
 
    static {
        // Each entry is decoded into strings at the same index, so the indexes used throughout the
        // class (0 to 20) depend on this order and count of 21 entries.
        String[] encoded = {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * XORs every character with a key chosen by its position and returns the interned result;
     * applying the same XOR twice gives back the input, so the function is its own inverse.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters; for example, index 7 gives 7 % 5 = 2 and uses
            // key 74, and index 10 wraps back to key 50.
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 29;
                    break;
            }
            // Only the low bits covered by the key change; the cast keeps the result a 16-bit
            // char.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets the names be shared with other interned strings of the same text.
        return new String(chars).intern();
    }
    
    /**
     * Creates a PdfImage from a BGRA32 image source, it will decompose the image into 2 
     * parts - a color image and a sMask image, if the pixel format is not BGRA32 then it will throw 
     * a runtime exception
     * 
     * @param image
     *            The BGRA32 source image
     * @param compression
     *            The compression scheme to use for the color image
     * @return a PdfImage with sMask
     */
    public static PdfImage From32bppBgra(AtalaImage image, PdfCompression compression) {
        // Only 32-bit BGRA is accepted; any other format fails before anything is converted.
        if (image.getPixelFormat() != PixelFormat.PIXEL_32BPP_BGRA)
            throw new IllegalArgumentException(strings[0]);
        // The color half is a 24-bit BGR copy with no alpha channel.
        AtalaImage colorImage = image.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
        // The alpha plane is taken as element 3 of the array that splitChannels returns for the
        // fourth channel.
        AtalaImage alphaImage = image.splitChannels(EnumSet.of(Channels.CHANNEL_4))[3];
        
        PdfImage colorPdfImage = new PdfImage(colorImage, compression);
        // The alpha image always uses Flate, whatever compression the caller chose for the color
        // image, and it becomes the color image's SMask.
        PdfImage alphaPdfImage = new PdfImage(alphaImage, PdfCompression.FLATE);
        colorPdfImage.setSMask(alphaPdfImage);
        return colorPdfImage;
    }

    /**
     * Construct a PDF Image object based on an AtalaImage
     * 
     * @param image
     *            The image to encapsulate
     */
    public PdfImage(AtalaImage image) {
        // Uses no compression, which isSupportedFormat accepts for any pixel format; bitsFor and
        // colorSpaceFor can still reject the format.
        this(image, PdfCompression.NONE);
    }

    /**
     * Construct a PDF Image object based on an AtalaImage
     * 
     * @param image
     *            The image to encapsulate
     * @param compression
     *            The compression scheme to use
     */
    public PdfImage(AtalaImage image, PdfCompression compression) {
        // Fails fast on null before any pixel format is read.
        if (image == null)
            throw new IllegalArgumentException(strings[10]);

        // Rejects unknown format and compression pairs, including LZW and run-length for every
        // format.
        if (!isSupportedImage(image, compression))
            throw new IllegalArgumentException(strings[11]);
        width = image.getWidth();
        height = image.getHeight();
        // Bits are per component, not per pixel; for example, 24-bit BGR gives 8 and 32-bit CMYK
        // gives 8.
        bitsPerComponent = bitsFor(image.getPixelFormat());
        colorSpace = colorSpaceFor(image.getPixelFormat());
        // Palette images either become gray for JBIG2 or get an indexed color space built from the
        // image palette.
        if (colorSpace == ColorSpaceType.INDEXED) {
            // If JBIG2 is unavailable, adjustCompression below changes the scheme to CCITT Group
            // 4, while the color space stays DEVICE_GRAY and no palette space is built.
            if (compression == PdfCompression.JBIG2) {
                // JBIG2 output is written with a gray color space instead of indexed
                this.colorSpace = ColorSpaceType.DEVICE_GRAY;
            } else {
                loadPalette(image);
            }
        } else if ((image.getColorProfile() != null) && !PixelFormatUtilities.isGray(image.getPixelFormat())) {
            iccSpace = new PdfIccColorSpace(this, image.getColorProfile(), colorSpace, image.getColorDepth() / 8);
        }
        // The image and the compression are stored before adjustCompression so that it sees the
        // requested scheme.
        this.sourceImage = image;
        this.compression = compression;
        adjustCompression();
    }

    /**
     * Construct a PDF Image object based on on stream data
     * 
     * @param imageStream
     *            The stream
     * @param offset
     *            The file offset of the data
     * @param length
     *            The length of the data
     * @param imageWidth
     *            The image width
     * @param imageHeight
     *            The image height
     * @param bpc
     *            The bits per component
     * @param space
     *            The pixel space
     * @param imageCompression
     *            The compression
     */
    public PdfImage(ImageInputStream imageStream,
                    long offset,
                    long length,
                    int imageWidth,
                    int imageHeight,
                    int bpc,
                    ColorSpaceType space,
                    PdfCompression imageCompression) {
        // Stream, offset and length are recorded first, so writeStream later finds a stream
        // present and writes these bytes as they are.
        setOffset(offset);
        setStream(imageStream);
        // The long length is narrowed to int, so values above Integer.MAX_VALUE wrap.
        setLength(new PdfNumber((int) length));
        // Indexed data need a palette, which only the other stream constructor takes.
        if (space == ColorSpaceType.INDEXED)
            throw new PdfException(strings[1]);
        
        // Checks the color space and bit depth through the same per-format tables as the image
        // constructor.
        if (!isSupportedColorSpace(space, bpc, imageCompression))
            throw new PdfException(strings[2]);
        width = imageWidth;
        height = imageHeight;
        bitsPerComponent = bpc;
        colorSpace = space;
        compression = imageCompression;
        adjustCompression();
    }

    public PdfImage(ImageInputStream imageStream,
                    long offset,
                    long length,
                    int imageWidth,
                    int imageHeight,
                    int bpc,
                    Palette palette,
                    PdfCompression imageCompression) {
        setOffset(offset);
        setStream(imageStream);
        setLength(new PdfNumber((int) length));
        // Fixed to INDEXED, so the compression check uses the indexed tables for 1, 4 or 8 bits.
        colorSpace = ColorSpaceType.INDEXED;
        if (!isSupportedColorSpace(colorSpace, bpc, imageCompression))
            throw new PdfException(strings[9]);
        width = imageWidth;
        height = imageHeight;
        bitsPerComponent = bpc;
        compression = imageCompression;
        adjustCompression();
        // The palette is wrapped in an indexed color space with no ICC profile attached.
        initPalette(palette);
    }

    /**
     * Get and clear the source image
     * 
     * @return The image
     */
    public AtalaImage releaseImage() {
        // Hands ownership to the caller and clears the field, so a second call returns null and
        // releaseResources no longer disposes the image.
        if (this.sourceImage == null)
            return null;
        AtalaImage img = sourceImage;
        sourceImage = null;
        return img;
    }

    /**
     * Unlike releaseImage, keeps the reference in place.
     */
    public final AtalaImage getImage() {
        return sourceImage;
    }

    public final PdfCompression getCompression() {
        return compression;
    }

    /**
     * While the availability flags are false, a JBIG2 request becomes CCITT Group 4 and a JPX
     * request becomes DCT; every other scheme is left as it is.
     */
    private void adjustCompression() {
        if (compression == PdfCompression.JBIG2 && !jbig2Available) {
            compression = PdfCompression.CCITT_GROUP_4;
        } else if (compression == PdfCompression.JPX && !jpxAvailable) {
            compression = PdfCompression.DCT;
        }
    }

    /**
     * Any format not listed, 48-bit BGR included, throws here even though compressionsFor has a
     * table for it.
     */
    private static int bitsFor(PixelFormat format) {
        switch (format) {
            case PIXEL_1BPP_INDEXED:
                return 1;

            case PIXEL_4BPP_INDEXED:
                return 4;

            case PIXEL_8BPP_GRAYSCALE:
            case PIXEL_8BPP_INDEXED:
            case PIXEL_24BPP_BGR:
            case PIXEL_32BPP_CMYK:
                return 8;

            case PIXEL_16BPP_GRAYSCALE:
                return 16;

            default:
                break;
        }
        throw new IllegalArgumentException(strings[17]);
    }

    /**
     * Maps pixel formats to PDF color space types; the set of accepted formats is the same as in
     * bitsFor.
     */
    private static ColorSpaceType colorSpaceFor(PixelFormat format) {
        switch (format) {
            case PIXEL_16BPP_GRAYSCALE:
            case PIXEL_8BPP_GRAYSCALE:
                return ColorSpaceType.DEVICE_GRAY;

            case PIXEL_24BPP_BGR:
                return ColorSpaceType.DEVICE_RGB;

            case PIXEL_1BPP_INDEXED:
            case PIXEL_4BPP_INDEXED:
            case PIXEL_8BPP_INDEXED:
                return ColorSpaceType.INDEXED;

            case PIXEL_32BPP_CMYK:
                return ColorSpaceType.DEVICE_CMYK;

            default:
                break; // fall out to exception
        }
        throw new IllegalArgumentException(strings[20]);
    }

    /**
     * The palette's ICC space is always declared as 3-component RGB, whatever the image's own
     * color space is.
     */
    private void loadPalette(AtalaImage image) {
        paletteSpace = new PdfIndexedColorSpace(this, image.getPalette());
        if (image.getColorProfile() != null) {
            PdfIccColorSpace paletteIcc = new PdfIccColorSpace(this, image.getColorProfile(), ColorSpaceType.DEVICE_RGB, 3);
            paletteSpace.setIccProfile(paletteIcc);
        }
    }

    /**
     * Initialize the indexed palette
     */
    private void initPalette(Palette aPalette) {
        // Replaces any earlier palette space; the new one carries no ICC profile until one is set
        // on it.
        paletteSpace = new PdfIndexedColorSpace(this, aPalette);
    }

    /**
     * Intercepts one property, named by table entry 18, to write a name and a reference to the
     * indexed or ICC space; every other property goes to the base writer with flag bit 2 cleared
     * in a copy of the options.
     */
    protected boolean writeCustomProperty(String propName, Object value, PdfPropertyInfo options,
                                          HashMap<String, PdfPropertyValue> createdObjects, ObjectEntry context,
                                          PdfDocumentWriter state) throws IOException {
        // Falls through to the base writer when neither a palette nor an ICC space exists, so
        // plain device color spaces are written the normal way.
        if (propName.equals(strings[18])) {
            if ((paletteSpace != null) || iccSpace != null) {
                writeName(strings[19], context, state);
                if (paletteSpace != null) {
                    // If the palette space has no profile, the image's ICC space is lent to it for
                    // this write only and the original value is put back afterwards.
                    PdfIccColorSpace savedIcc = paletteSpace.getIccProfile();
                    paletteSpace.setIccProfile((savedIcc != null ? savedIcc : iccSpace));
                    writeReferencedObject(paletteSpace, context, state);
                    paletteSpace.setIccProfile(savedIcc);
                } else {
                    writeReferencedObject(iccSpace, context, state);
                }
                return true;
            }
        }
        // Working on a copy leaves the caller's options untouched.
        PdfPropertyInfo actOptions = new PdfPropertyInfo(options);
        actOptions.setFlags(actOptions.getFlags() & ~2);
        try {
            return super.writeProperty(propName, value, actOptions, createdObjects, context, state);
        }
        finally {
            actOptions.setFlags(actOptions.getFlags() | 2);
        }
    }

    @Override
    public void toStream(ObjectEntry context, PdfDocumentWriter state) {
        // Indexed images are checked as RGB because the palette entries are RGB; the exception
        // message still names the actual color space.
        ColorSpaceType useSpace = (colorSpace == ColorSpaceType.INDEXED ? ColorSpaceType.DEVICE_RGB : colorSpace);
        if (!state.areColorSettingsAcceptable(useSpace))
            throw new PdfException(strings[13] + colorSpace.nameString()
                + strings[12] + state.getGlobalColorspace().nameString()
                + strings[14]);
        // Makes sure a filter list exists, because addCompressionFilter and writeStreamContents
        // both use getFilter directly.
        if (getFilter() == null) {
            setFilter(new KidsList());
        }
        // The filter must be listed before writeStream, since writeStream encodes through every
        // name in the list; each call appends one more name to the existing list.
        addCompressionFilter();
        try {
            // IO failures are rethrown as PdfException, keeping only the message.
            writeStream(context, state);
        } catch (IOException e) {
            throw new PdfException(e.getMessage());
        }
        // The base class writes the dictionary and stream after the data and Length have been set.
        super.toStream(context, state);
    }

    /**
     * Only NONE, CCITT Group 4, Flate and DCT have filters; any other value left after
     * adjustCompression reaches the default branch and throws.
     */
    private void addCompressionFilter() {
        switch (compression) {
            case NONE:
                return;
            case CCITT_GROUP_4:
                addCcittFilter();
                return;
            case FLATE:
                addFlateFilter();
                return;
            case DCT:
                addDctFilter();
                return;
            default:
                throw new IllegalArgumentException(strings[16] + compression);
        }
    }

    private void addDctFilter() {
        getFilter().add(FilterNames.DCT_DECODE);
    }

    private void addFlateFilter() {
        getFilter().add(FilterNames.FLATE_DECODE);
    }

    /**
     * Builds fresh decode parameters holding the width and height, and for a 1-bit source image
     * settles which palette entry is black before adding the CCITT filter name.
     */
    private void addCcittFilter() {
        // Earlier parameters are cleared so that only this filter's dictionary is left in the
        // list.
        KidsList decodeParms = resetDecodeParms();
        if (decodeParms == null) throw new NullPointerException(strings[4]);
        FieldParent params = new FieldParent();
        if (params.getExtraEntries() == null) throw new NullPointerException(strings[8]);
        decodeParms.add(params);
        params.getExtraEntries().put("", new PdfNumber(-1));
        // Width and height are stored as numbers under key names from the string table.
        params.getExtraEntries().put(strings[7], new PdfNumber(width));
        params.getExtraEntries().put(strings[6], new PdfNumber(height));
        if (sourceImage != null) {
            // Only 1-bit palette images can be CCITT-encoded from pixels; any other source format
            // throws below.
            if (sourceImage.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED) {
                if (sourceImage.getPalette() == null) {
                    // A missing palette is replaced on the source image itself with a black and
                    // white palette.
                    sourceImage.setPalette(new Palette(PaletteType.BLACK_AND_WHITE));
                }
                Color pal1 = sourceImage.getPalette().getEntry(1);
                // For example, with palette [white, black], entry 1 is black (0,0,0), so the flag
                // at table entry 5 is set to true and the palette stays as it is.
                if ((pal1.getR() == 0) && (pal1.getG() == 0) && (pal1.getB() == 0)) {
                    params.getExtraEntries().put(strings[5], true);
                } else {
                    // Otherwise, with palette [black, white], the copy becomes [white, black], so
                    // the indexed space shows the pixels with the colors swapped.
                    Palette copy = new Palette(2);
                    copy.setEntry(0, sourceImage.getPalette().getEntry(1));
                    copy.setEntry(1, sourceImage.getPalette().getEntry(0));
                    initPalette(copy);
                }
            } else {
                throw new IllegalArgumentException(strings[3]);

            }

            // A source image without a profile is given sRGB, so the next check always passes when
            // a source image exists.
            if (sourceImage.getColorProfile() == null) {
                sourceImage.setColorProfile(ColorProfile.fromSrgb());
            }

            // The palette space, when present, is given a 3-component RGB ICC space, replacing any
            // profile it had.
            if ((sourceImage.getColorProfile() != null) && (paletteSpace != null)) {
                paletteSpace.setIccProfile(new PdfIccColorSpace(this, sourceImage.getColorProfile(), ColorSpaceType.DEVICE_RGB,
                                                                3));
            }
        }
        getFilter().add(FilterNames.CCITT_FAX_DECODE);
    }

    /**
     * Reuses the existing list or creates and attaches a new one, then empties it in either case.
     */
    private KidsList resetDecodeParms() {
        KidsList decodeParms = getDecodeParms();
        if (decodeParms == null) {
            // add the decodeParms entry
            decodeParms = new KidsList();
            setDecodeParms(decodeParms);
        }
        decodeParms.clear();
        return decodeParms;
    }

    /**
     * Turns the source image pixels into encoded stream bytes unless stream data are already
     * present.
     */
    protected void writeStream(ObjectEntry context, PdfDocumentWriter state) throws IOException {
        if (getStream() != null) {
            return; // the stream data already present are written as they are
        }

        // Now write our image data
        PdfImageData data = null;
        try {
            data = new PdfImageData(sourceImage);
            long streamLength = writeStreamContents(data, getFilter(), getCodecFactory());
            // Length is updated only when at least one filter exists; with no filters it is left
            // as it is.
            if (!getFilter().isEmpty()) {
                setLength(new PdfNumber((int)streamLength));
            }
        }
        finally {
            // The image data are closed even when encoding throws.
            data.close();
        }
    }

    /**
     * Encodes the data through the filters (the last one first) into the stream the image is written from.
     *
     * @return the length of the encoded data
     */
    private long writeStreamContents(MLReadStream data, KidsList filters, CodecFactory factory) throws IOException {
        // Chains the encoders in list order, each wrapping the one before, so the last filter sees
        // the data first; with [Flate, DCT] the data pass through DCT, then Flate, into memory.
        MemoryImageOutputStream output = new MemoryImageOutputStream();
        MLPushWriteStream target = new MLOutputStreamAdapter(output);
        for (Object filter : filters) {
            MLPushWriteStream encoder = factory.createEncoder((FilterNames) filter);
            encoder.wrap(target);
            target = encoder;
        }
        // Copies all source bytes into the outermost encoder, passing 4096 to copyTo.
        data.copyTo(target, 4096);
        byte[] encoded = output.toArray();
        // The encoded bytes replace the stream, so a later writeStream call returns early and
        // writes them unchanged.
        setStream(new ByteArrayImageInputStream(encoded));
        return encoded.length;
    }

    protected CodecFactory getCodecFactory() {
        return codecFactory;
    }

    /**
     * Returns null for formats without a table, which isSupportedFormat treats as unsupported.
     */
    private static PdfCompression[] compressionsFor(PixelFormat format) {
        switch (format) {
            case PIXEL_1BPP_INDEXED:
                return bilevelCompressions;
            case PIXEL_16BPP_GRAYSCALE:
                return gray16Compressions;
            case PIXEL_48BPP_BGR:
                return jpxCompressions;
            case PIXEL_24BPP_BGR:
                return rgbCompressions;
            case PIXEL_32BPP_CMYK:
                return cmykCompressions;
            case PIXEL_8BPP_GRAYSCALE:
                return gray8Compressions;
            case PIXEL_8BPP_INDEXED:
                return indexed8Compressions;
            case PIXEL_4BPP_INDEXED:
                return indexed4Compressions;
            default:
                return null;
       }
    }

    /**
     * Compares enum constants by identity and returns false for an empty table.
     */
    private static boolean containsCompression(PdfCompression[] compressions, PdfCompression compression) {
        // linear search over a short table
        for (PdfCompression comp : compressions) {
            if (comp == compression) return true;
        }
        return false;
    }

    private static boolean isSupportedImage(AtalaImage image, PdfCompression compression) {
        return isSupportedFormat(image.getPixelFormat(), compression);
    }

    /**
     * NONE passes for any format, while LZW and run-length fail for all formats even though some
     * tables list them; JBIG2 and JPX pass here and may be changed later by adjustCompression.
     */
    private static boolean isSupportedFormat(PixelFormat format, PdfCompression compression) {
        if (compression == PdfCompression.NONE) return true;
        // toStream writes no filter for these
        if (compression == PdfCompression.LZW || compression == PdfCompression.RUN_LENGTH) return false;
        PdfCompression[] compressions = compressionsFor(format);
        if (compressions == null) return false;
        return containsCompression(compressions, compression);
    }

    /**
     * Maps a color space and bit depth to the pixel format whose table applies; for example,
     * DEVICE_RGB with 16 bits and JPX uses the 48-bit table {JPX} and returns true.
     */
    private static boolean isSupportedColorSpace(ColorSpaceType colorSpace, int bpc, PdfCompression compression) {
        if (compression == PdfCompression.NONE) return true;
        switch (colorSpace) {
            case DEVICE_GRAY:
                // One-bit gray shares the bilevel table with 1-bit indexed.
                switch (bpc) {
                    case 1:
                        return isSupportedFormat(PixelFormat.PIXEL_1BPP_INDEXED, compression);
                    case 8:
                        return isSupportedFormat(PixelFormat.PIXEL_8BPP_GRAYSCALE, compression);
                    case 16:
                        return isSupportedFormat(PixelFormat.PIXEL_16BPP_GRAYSCALE, compression);
                }
                return false;
            case INDEXED:
                switch (bpc) {
                    case 1:
                        return isSupportedFormat(PixelFormat.PIXEL_1BPP_INDEXED, compression);
                    case 4:
                        return isSupportedFormat(PixelFormat.PIXEL_4BPP_INDEXED, compression);
                    case 8:
                        return isSupportedFormat(PixelFormat.PIXEL_8BPP_INDEXED, compression);
                }
                return false;
            case DEVICE_CMYK:
                if (bpc == 8) {
                    return isSupportedFormat(PixelFormat.PIXEL_32BPP_CMYK, compression);
                }
                return false;
            case DEVICE_RGB:
                if (bpc == 8) {
                    return isSupportedFormat(PixelFormat.PIXEL_24BPP_BGR, compression);
                } else if (bpc == 16) {
                    return isSupportedFormat(PixelFormat.PIXEL_48BPP_BGR, compression);
                }
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Depends only on the pixel format, not on the image content.
     */
    public static PdfCompression getBestCompression(AtalaImage image) {
        return getBestCompression(image.getPixelFormat());
    }

    /**
     * While the availability flags are false, 1-bit images get CCITT Group 4 and 24-bit BGR gets
     * Flate; 8-bit gray and CMYK get DCT.
     */
    public static PdfCompression getBestCompression(PixelFormat format) {
        switch (format) {
            case PIXEL_1BPP_INDEXED:
                if (jbig2Available)
                    return PdfCompression.JBIG2;
                return PdfCompression.CCITT_GROUP_4;

            case PIXEL_16BPP_GRAYSCALE:
            case PIXEL_8BPP_INDEXED:
            case PIXEL_4BPP_INDEXED:
                return PdfCompression.FLATE;

            case PIXEL_24BPP_BGR:
                if (jpxAvailable)
                    return PdfCompression.JPX;
                return PdfCompression.FLATE;

            case PIXEL_32BPP_CMYK:
            case PIXEL_8BPP_GRAYSCALE:
                return PdfCompression.DCT;

            default:
                // Formats with no entry, 48-bit BGR included, raise NotSupportedException instead
                // of returning null.
                throw new NotSupportedException(strings[15]);
        }
    }

    /**
     * Disposes the source image only if it has not already been released to a caller.
     */
    protected void releaseResources() {
        AtalaImage img = releaseImage();
        if (img != null)
            img.dispose();
    }

    // Get the use lossy jb2 compression setting
    public final boolean getUseLossyJb2Compression() {
        return useLossyJb2Compression;
    }

    // Set the use lossy jb2 compression setting
    public final void setUseLossyJb2Compression(boolean useLossyJb2Compression) {
        this.useLossyJb2Compression = useLossyJb2Compression;
    }

    /**
     * Type and subtype are fixed, so every instance is written as an image XObject.
     */
    @PdfProperty(flags = 0x08)
    public final PdfDictionaryType getType() {
        return PdfDictionaryType.X_OBJECT;
    }

    @PdfProperty(flags = 0x08)
    public final PdfSubtype getSubtype() {
        return PdfSubtype.IMAGE;
    }

    @PdfProperty
    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    @PdfProperty
    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    @PdfProperty(flags = 0x1E)
    public final ColorSpaceType getColorSpace() {
        return this.colorSpace;
    }

    @PdfProperty
    public final int getBitsPerComponent() {
        return this.bitsPerComponent;
    }

    public final void setBitsPerComponent(int bitsPerComponent) {
        this.bitsPerComponent = bitsPerComponent;
    }

    @PdfProperty(flags = 0x1C)
    public final RenderingIntent getIntent() {
        return this.intent;
    }

    @PdfProperty(flags = 0x04)
    public final boolean getImageMask() {
        return this.imageMask;
    }

    /**
     * The default methods return the same values the matching fields start with: false for the
     * image mask and interpolate, and 0 for SMaskInData and StructParent.
     */
    public static boolean defaultImageMask() {
        return false;
    }

    @PdfProperty(flags = 0x05)
    public final PdfStream getMask() {
        return this.mask;
    }

    @PdfRestriction
    @PdfProperty(flags = 0x04)
    public final boolean getInterpolate() {
        return this.interpolate;
    }

    public final void setInterpolate(boolean interpolate) {
        this.interpolate = interpolate;
    }

    /**
     * Returns a new one-element array on each call, holding only false.
     */
    public static Object[] restrictedInterpolate() {
        return new Object[] { false };
    }

    public static boolean defaultInterpolate() {
        return false;
    }

    @PdfRestriction(flags = 0x02)
    @PdfProperty(version = 1.3, flags = 0x04)
    public final KidsList getAlternates() {
        return this.alternates;
    }

    /**
     * Set by From32bppBgra to the Flate-compressed alpha image; any image can be attached through
     * the setter.
     */
    @PdfProperty(version = 1.4, flags = 0x05)
    public final PdfImage getSMask() {
        return this.sMask;
    }

    public final void setSMask(PdfImage sMask) {
        this.sMask = sMask;
    }

    @PdfProperty(version = 1.5, flags = 0x04)
    public final int getSMaskInData() {
        return this.sMaskInData;
    }

    public final void setSMaskInData(int sMaskInData) {
        this.sMaskInData = sMaskInData;
    }

    public static int defaultSMaskInData() {
        return 0;
    }

    @PdfProperty(version = 1.3, flags = 0x04)
    public final int getStructParent() {
        return this.structParent;
    }

    public final void setStructParent(int structParent) {
        this.structParent = structParent;
    }

    public static int defaultStructParent() {
        return 0;
    }

    @PdfProperty(version = 1.3, flags = 0x05)
    public final String getID() {
        return this.identifier;
    }

    public final void setID(String identifier) {
        this.identifier = identifier;
    }

    @PdfRestriction(flags = 0x02)
    @PdfProperty(version = 1.2, flags = 0x04)
    public final PdfDictionary getOPI() {
        return this.opi;
    }

    @PdfProperty(version = 1.4, flags = 0x04)
    public final PdfStream getMetadata() {
        return this.metadata;
    }

    @PdfProperty(version = 1.5, flags = 0x04)
    public final PdfDictionary getOC() {
        return this.oc;
    }
    
    /**
     * Not range-checked here; whatever value is set is returned as it is.
     */
    public final int getJpegQuality() {
        return jpegQuality;
    }

    public final void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }
    
    /**
     * Not range-checked here; stays 0.0 until set.
     */
    public final double getJpeg2000CompressionFactor() {
        return jpeg2000CompressionFactor;
    }

    public final void setJpeg2000CompressionFactor(double jpeg2000CompressionFactor) {
        this.jpeg2000CompressionFactor = jpeg2000CompressionFactor;
    }
}
