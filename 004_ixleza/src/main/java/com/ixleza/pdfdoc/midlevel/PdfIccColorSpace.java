/*
 * Writes an ICC-based color space into a PDF document. The profile bytes become the body of a
 * separate stream object, which carries the component count and the alternate color space as extra
 * entries; this object then writes a name followed by a reference to that stream. The
 * PdfDocumentWriter decides whether the output is wrapped as a reference definition, and I/O
 * errors surface as PdfException. PdfIndexedColorSpace reads getColorProfile to size its lookup
 * table.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;

/**
 * Simple implementation of color space that uses an ICC color profile and an
 * alternate colorspace
 * 
 */
class PdfIccColorSpace extends PdfObjectSerializer
{
    /**
     * Source of the profile bytes written into the separate stream object; it is read on every
     * toStream call.
     */
    ColorProfile colorProfile;
    /**
     * Written as a PdfNumber extra entry of the profile stream and not checked against the profile
     * itself.
     */
    int componentCount;
    ColorSpaceType alternate;
    final Bitmap bitmap;

    /**
     * Create a new PdfIccColorSpace given the ICC profile and alternate
     * color space
     * 
     * @param colorProfile
     *            the ICC color profile
     * @param componentCount
     *            the component count of the ICC profile (1 for gray, 3 for RGB,
     *            4 for CMYK)
     * @param alternate
     *            the alternate colorspace
     */
    public PdfIccColorSpace(Bitmap bitmap, ColorProfile colorProfile, ColorSpaceType alternate,
            int componentCount)
    {
        this.bitmap = bitmap;
        this.colorProfile = colorProfile;
        this.alternate = alternate;
        this.componentCount = componentCount;
    }

    @SuppressWarnings("synthetic-access")
    public void toStream(ObjectEntry stream, PdfDocumentWriter context)
    {
        try
        {
            // Wraps the raw profile bytes in an in-memory stream, which becomes the body of the
            // separate stream object.
            ByteArrayImageInputStream bais = new ByteArrayImageInputStream(
                    this.colorProfile.getProfileBytes());
            ExternalStream colorSpaceStream = new ExternalStream(bais);

            // The component count and the alternate color space are attached as extra entries of
            // that stream, not of this object.
            colorSpaceStream.getExtraEntries().put(ARG_STRING_EMPTY,
                    new PdfNumber(this.componentCount));
            colorSpaceStream.getExtraEntries().put(STRINGS[1],
                    alternate);

            // When the writer holds a reference for this object, the output is bracketed by the
            // reference definition begin and end calls. The same test guards both ends, so they
            // pair up as long as its answer does not change between the two calls.
            if (context.hasReference(this))
                writeReferenceDefinitionBegin(this, stream, context);

            context.getWriter().println(ARG_STRING_EMPTY);
            context.getWriter().indent();
            // A name followed by a reference to the profile stream, placed between an indented
            // opening line and an exdented closing line.
            writeName(STRINGS[0], stream, context);
            writeReferencedObject(colorSpaceStream, stream, context);
            context.getWriter().printlnExdent(ARG_STRING_EMPTY);

            if (context.hasReference(this))
                writeReferenceDefinitionEnd(this, stream, context);

        }
        catch (IOException e)
        {
            // I/O failures become PdfException, which keeps only the original message text.
            throw new PdfException(STRINGS[2] + e.getMessage());
        }
    }

    public final ColorSpaceType getAlternate()
    {
        return alternate;
    }

    public final ColorProfile getColorProfile()
    {
        return colorProfile;
    }

    private static final String ARG_STRING_EMPTY = "";
    private static final String[] STRINGS;

    // decodes the string table
    static {
        String[] decoded = new String[3];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        // Three slots: the default branch fills slot 0, case 0 fills slot 1, and case 1 fills slot
        // 2 and publishes the array to STRINGS.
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
                                key = 114;
                                break;
                            case 1:
                                key = 10;
                                break;
                            case 2:
                                key = 29;
                                break;
                            case 3:
                                key = 41;
                                break;
                            default:
                                key = 117;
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
