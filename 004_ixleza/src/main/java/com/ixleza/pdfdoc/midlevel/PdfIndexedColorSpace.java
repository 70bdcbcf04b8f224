/*
 * Writes a PDF indexed color space for a Palette: a name, the base color space, the highest
 * palette index, and a lookup table with one row per palette entry. The base is a reference to an
 * attached PdfIccColorSpace when setIccProfile has supplied one, or a fixed alternate name
 * otherwise. buildColorTable sizes each row from that profile's color space (one byte for gray,
 * three for RGB, four for CMYK, or three when no profile is available) and converts every palette
 * color to match. The ICC base must be attached before toStream to affect either the base or the
 * rows.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.CmykColor;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.colormanagement.support.ColorSpace;
import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;

/**
 * Indexed color space built from a palette, optionally based on an ICC color
 * space
 *
 */
class PdfIndexedColorSpace extends PdfObjectSerializer
{
    @SuppressWarnings("unused")
    final Bitmap bitmap;
    /**
     * Every palette entry becomes one row of the lookup table, and the color count also sets the
     * highest index written.
     */
    Palette palette;
    /**
     * Optional ICC base set through setIccProfile. It decides both the base written by toStream
     * and the bytes per table row.
     */
    PdfIccColorSpace iccProfile;

    /**
     * Create a new indexed color space for the given palette
     *
     * @param palette
     *            the palette to index
     */
    public PdfIndexedColorSpace(Bitmap bitmap,Palette palette)
    {
        this.bitmap = bitmap;
        this.palette = palette;
    }

    public void toStream(ObjectEntry stream, PdfDocumentWriter context)
    {
        try
        {
            // Reference definition begin and end bracket the whole output only when the writer
            // holds a reference for this object.
            if (context.hasReference(this))
                writeReferenceDefinitionBegin(this, stream, context);

            context.getWriter().println(ARG_STRING_EMPTY);
            context.getWriter().indent();
            // Output order: a name, the base color space, the highest index, and the table bytes,
            // each followed by a line break.
            writeName(STRINGS[5], stream, context);
            context.getWriter().println();
            // With an ICC base, a reference to the PdfIccColorSpace object is written, and the
            // table rows follow that profile's color space when it has a profile.
            if (iccProfile != null)
                writeReferencedObject(iccProfile, stream, context);
            else
            {
                String alternate = ARG_STRING_EMPTY;
                if (iccProfile != null && iccProfile.getColorProfile() != null)
                {
                    ColorSpace cs = iccProfile.getColorProfile()
                    .getProfileInfo().getColorSpace();
                    switch (cs)
                    {
                    case RGB:
                        alternate = STRINGS[4];
                        break;
                    case GRAY:
                        alternate = STRINGS[2];
                        break;
                    case CMYK:
                        alternate = STRINGS[1];
                        break;
                    default:
                        throw new IllegalArgumentException(STRINGS[7] + cs.toColorSpaceString());
                    }
                }
                else
                {
                    // Without an ICC base, a fixed alternate name is written, and buildColorTable
                    // falls back to three bytes per row.
                    alternate = STRINGS[3];
                    // no iccProfile, use the default alternate
                }
                writeName(alternate, stream, context);
            }
            context.getWriter().println();
            // Highest valid palette index: a 256-color palette gives 255, and an empty palette
            // gives -1 with an empty table.
            int maxIdx = palette.getColors()-1;
            writeObject(maxIdx, stream, context, new PdfPropertyInfo());
            context.getWriter().println();
            writeImageData(stream, context);

            context.getWriter().printlnExdent(ARG_STRING_EMPTY);

            if (context.hasReference(this))
                writeReferenceDefinitionEnd(this, stream, context);

        }
        catch (IOException e)
        {
            // I/O failures are rethrown as PdfException carrying only the original message.
            throw new PdfException(STRINGS[6] + e.getMessage());
        }
    }

    private void writeImageData(ObjectEntry stream, PdfDocumentWriter context)
    {
        // Serializes the lookup table through PdfByteData into the same output entry instead of as
        // a separate referenced object.
        byte[] colorData = buildColorTable();
        PdfByteData imageData = new PdfByteData();
        imageData.setData(colorData);
        imageData.toStream(stream, context);
    }

    @SuppressWarnings("synthetic-access")
    private byte[] buildColorTable()
    {
        ColorProfile profile = null;
        if (iccProfile != null)
            profile = iccProfile.getColorProfile();
        int componentCount = componentCount(profile);
        // The table holds palette.getColors() rows of componentCount bytes each. For example, 4
        // colors with an RGB base give 12 bytes, and entry 2 lands at offsets 6 to 8.
        byte[] colorData = new byte[palette.getColors()
                                    * componentCount];
        // These scratch buffers are reused for every entry, which works because each row is copied
        // into colorData before the next entry overwrites them.
        byte[] bgray = new byte[1];
        byte[] brgb = new byte[3];
        byte[] bcmyk = new byte[4];
        for (int x = 0; x < palette.getColors(); x++)
        {
            com.ixleza.imaging.Color c = palette.getEntry(x);
            byte[] converted = null;
            if (componentCount == 1)
            {
                converted = bgray;
                // Gray rows store the index of the closest entry in a grayscale palette, truncated
                // to a byte.
                converted[0] = (byte)(new Palette(PaletteType.GRAYSCALE).getClosestPaletteIndex(c));
            }
            else if (componentCount == 3)
            {
                converted = brgb;
                // Byte casts keep the low 8 bits of each component, so a component of 200 is
                // stored with the bit pattern of unsigned 200 (signed -56).
                converted[0] = (byte) c.getR();
                converted[1] = (byte) c.getG();
                converted[2] = (byte) c.getB();
            }
            else if (componentCount == 4)
            {
                converted = bcmyk;
                // CMYK rows take their four components from a CmykColor converted from the palette
                // color, each cast to a byte.
                CmykColor cc = new CmykColor(c);
                converted[0] = (byte) cc.getC();
                converted[1] = (byte) cc.getM();
                converted[2] = (byte) cc.getY();
                converted[3] = (byte) cc.getK();
            }
            else
                throw new IllegalArgumentException(STRINGS[0]);
            // Row x starts at x * componentCount, and converted.length equals componentCount in
            // each handled branch, so rows never overlap.
            System.arraycopy(converted, 0, colorData, x * componentCount,
                    converted.length);
        }
        return colorData;
    }

    private int componentCount(ColorProfile profile)
    {
        if (profile == null)
            // nothing specified as an alternate, go with
            // 8-bits-per-RGB
            return 3;
        // Maps the profile's color space to bytes per row: GRAY gives 1, RGB 3 and CMYK 4. Any
        // other space fails with IllegalArgumentException naming that space.
        switch (profile.getProfileInfo().getColorSpace())
        {
        case GRAY:
            return 1;
        case RGB:
            return 3;
        case CMYK:
            return 4;
        default:
            throw new IllegalArgumentException(
                    STRINGS[8]
                            + profile.getProfileInfo().getColorSpace()
                                    .toColorSpaceString());
        }
    }

    public final PdfIccColorSpace getIccProfile()
    {
        return iccProfile;
    }

    /**
     * Attaches the ICC base; passing null returns to the default alternate name and three-byte
     * rows.
     */
    public final void setIccProfile(PdfIccColorSpace iccProfile)
    {
        this.iccProfile = iccProfile;
    }

    private static final String ARG_STRING_EMPTY = "";
    private static final String[] STRINGS;

    // decodes the string table
    static {
        String[] decoded = new String[9];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        // Nine slots: the default branch fills slot 0, each case n fills slot n+1, and case 7
        // fills slot 8 and publishes the array to STRINGS.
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
            while (true) {
                if (pending == 0) {
                    char[] work = buffer;
                    int at = position;
                    while (at < limit) {
                        char c = work[at];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 31;
                                break;
                            case 1:
                                key = 23;
                                break;
                            case 2:
                                key = 48;
                                break;
                            case 3:
                                key = 31;
                                break;
                            default:
                                key = 65;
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
                            target = decoded;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue decode;
                        case 7:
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
}
